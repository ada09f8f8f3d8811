// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.common;

/** The server's constants; a system property "artifactory." + name overrides a default. */
public enum ConstantValues {
    debianDistributionPath("dists");

    private final String defaultValue;

    ConstantValues(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getString() {
        return System.getProperty("artifactory." + name(), defaultValue);
    }
}
