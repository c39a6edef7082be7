package tv.dalbenia.ocast;

import java.io.FilterInputStream;

/**
 * Base64 helpers for the bundled certificate data.
 */
public final class Base64 {

    private Base64() { /* Utility class. */ }

    /**
     * Reads the bytes that the wrapped stream's Base64 text encodes; line breaks are skipped.
     */
    public static class InputStream extends FilterInputStream {
        public InputStream(java.io.InputStream encoded) {
            super(java.util.Base64.getMimeDecoder().wrap(encoded));
        }
    }
}
