// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.api.config;

import org.artifactory.descriptor.config.CentralConfigDescriptor;

/** The server's configuration. */
public interface CentralConfigService {
    CentralConfigDescriptor getDescriptor();
}
