// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.api.repo.exception;

/** An item that the server does not hold. */
public class ItemNotFoundRuntimeException extends RuntimeException {
    public ItemNotFoundRuntimeException(String message) {
        super(message);
    }
}
