// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.repo;

import org.apache.commons.lang3.StringUtils;

/** Creates repository paths, without leading or trailing slashes. */
public class RepoPathFactory {
    public static RepoPath create(String repoKey, String path) {
        return new RepoPath(repoKey, StringUtils.strip(path, "/"));
    }
}
