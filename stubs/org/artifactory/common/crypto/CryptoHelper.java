// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.common.crypto;

import org.artifactory.common.ArtifactoryHome;

/** This server keeps its secrets in plain text, so a value is handed back as it is. */
public class CryptoHelper {
    /**
     * The server decrypts an encrypted value here; this stub returns it unchanged.
     */
    public static String decryptIfNeeded(ArtifactoryHome home, String value) {
        return value;
    }
}
