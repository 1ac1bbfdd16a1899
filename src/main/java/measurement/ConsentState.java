/*
 * Ordinals 0, 1 and 2 index the characters of ConsentSettings' serialized consent string.
 */
package measurement;

public enum ConsentState {
    UNINITIALIZED, DENIED, GRANTED
}
