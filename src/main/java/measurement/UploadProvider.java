package measurement;

/** Provides upload settings to the config of the upload side. */
public class UploadProvider {
}
