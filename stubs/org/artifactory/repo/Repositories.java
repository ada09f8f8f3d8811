// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.repo;

import org.artifactory.fs.FileInfo;
import org.artifactory.fs.ItemInfo;
import org.artifactory.fs.StatsInfo;
import org.artifactory.md.Properties;
import org.artifactory.resource.ResourceStreamHandle;

/** The server's repositories, as handed to a plug-in. */
public interface Repositories {
    /** Null for a repository that the server does not have. */
    RepositoryConfiguration getRepositoryConfiguration(String repoKey);

    ItemInfo getItemInfo(RepoPath repoPath);

    FileInfo getFileInfo(RepoPath repoPath);

    ResourceStreamHandle getContent(RepoPath repoPath);

    Properties getProperties(RepoPath repoPath);

    /** Null for an item that was never downloaded. */
    StatsInfo getStats(RepoPath repoPath);
}
