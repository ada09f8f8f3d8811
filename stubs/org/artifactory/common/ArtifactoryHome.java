// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.common;

/** The server's home folder. */
public class ArtifactoryHome {
}
