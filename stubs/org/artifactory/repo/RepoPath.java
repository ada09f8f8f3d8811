// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.repo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** An item's repository key and its path in the repository. */
@Getter
@AllArgsConstructor
public class RepoPath {
    private final String repoKey;
    private final String path;
}
