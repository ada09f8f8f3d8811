// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.exception;

/** Stops a plug-in call; the host answers its code and message. */
public class CancelException extends RuntimeException {
    private final int errorCode;

    public CancelException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
