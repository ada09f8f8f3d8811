// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.api.context;

import org.artifactory.api.config.CentralConfigService;
import org.artifactory.common.ArtifactoryHome;

/** The running server. */
public interface ArtifactoryContext {
    String getServerId();

    CentralConfigService getCentralConfig();

    ArtifactoryHome getArtifactoryHome();
}
