// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.resource;

import java.io.InputStream;

/** A file's content, open until closed. */
public interface ResourceStreamHandle extends AutoCloseable {
    InputStream getInputStream();

    @Override
    void close();
}
