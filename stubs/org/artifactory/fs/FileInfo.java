// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.fs;

/** A file that the server holds; getSha2 is its SHA-256. */
public interface FileInfo extends ItemInfo {
    long getSize();

    String getSha1();

    String getSha2();

    String getMd5();
}
