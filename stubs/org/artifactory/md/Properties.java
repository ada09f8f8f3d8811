// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.md;

import java.util.Map;
import java.util.Set;

/** An item's properties, one entry per key and value. */
public interface Properties {
    Set<Map.Entry<String, String>> entries();
}
