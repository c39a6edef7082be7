/*
 * A Player that can also report a version, report whether the device is rooted, and play a URL
 * with two flags. Playing can fail with the checked SecureClientException. FormatException,
 * PossiblyNotSupportedException, UnknownException and FailureException all extend it, so callers
 * can catch the base type or a specific one. Each exception carries a message and a cause.
 */
package tv.dalbenia.securemedia.secureclient;

import tv.dalbenia.playerfactory.player.Player;

public interface ISecureClient extends Player{

    int getVersion();

    boolean isPhoneRooted();

    void play(String url, boolean firstFlag, boolean secondFlag)
            throws SecureClientException;

    public class FormatException extends SecureClientException {
        public FormatException(String message, Exception cause) {
            super(message, cause);
        }
    }

    public class PossiblyNotSupportedException extends SecureClientException {
        public PossiblyNotSupportedException(String message, Exception cause) {
            super(message, cause);
        }
    }

    public class UnknownException extends SecureClientException {
        public UnknownException(String message, Exception cause) {
            super(message, cause);
        }
    }

    public class FailureException extends SecureClientException {
        public FailureException(String message, Exception cause) {
            super(message, cause);
        }
    }

    /**
     * Extends Exception directly, so it is checked, and every caller of play must catch or declare
     * it.
     */
    public class SecureClientException extends Exception {
        public SecureClientException(String message, Exception cause) {
            super(message, cause);
        }
    }
}
