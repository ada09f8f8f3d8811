// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.descriptor.repo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A proxy of the server's configuration. */
@Getter
@AllArgsConstructor
public class ProxyDescriptor {
    private final String key;
    private final String host;
    private final int port;
    private final String username;
    private final String password;
}
