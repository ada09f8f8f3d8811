// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.repo;

/** A repository's configuration. */
public interface RepositoryConfiguration {
    String getPackageType();
}
