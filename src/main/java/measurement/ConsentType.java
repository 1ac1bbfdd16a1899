/*
 * Declaration order fixes each signal's character position in serialized consent strings.
 */
package measurement;

/** A consent signal; its bundle key is its name in lower case. */
public enum ConsentType {
    AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA
}
