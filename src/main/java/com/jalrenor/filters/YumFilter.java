package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for YUM (RPM) package type.
 */
public class YumFilter extends PathPropsFilter {

    public YumFilter() {
        // Keys dropped are "rpm." plus each name; the tests drop rpm.name and rpm.arch but keep
        // build.
        super("rpm", "name", "version", "release", "arch", "epoch", "metadata.name", "metadata.version",
                "metadata.release", "metadata.arch", "metadata.epoch", "metadata.summary");
    }

    /**
     * startsWith catches repodata/repomd.xml at the root; contains catches sub/repodata/other.xml.
     */
    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        // The generated repository metadata lies under a repodata/ folder, at the root or deeper.
        return path.startsWith("repodata/") || path.contains("/repodata/");
    }
}
