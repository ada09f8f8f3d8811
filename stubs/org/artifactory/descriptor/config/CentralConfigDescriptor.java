// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.descriptor.config;

import java.util.List;

import org.artifactory.descriptor.repo.ProxyDescriptor;

/** The server's configuration. */
public interface CentralConfigDescriptor {
    List<ProxyDescriptor> getProxies();
}
