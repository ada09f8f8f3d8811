// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.fs;

/** A file's download statistics. */
public interface StatsInfo {
    long getDownloadCount();

    long getLastDownloaded();

    String getLastDownloadedBy();
}
