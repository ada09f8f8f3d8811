// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.security;

/** Who makes the current request, as handed to a plug-in. */
public interface Security {
    boolean isAuthenticated();
}
