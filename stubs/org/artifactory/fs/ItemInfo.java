// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.fs;

/** A file or folder that the server holds. */
public interface ItemInfo {
    boolean isFolder();
}
