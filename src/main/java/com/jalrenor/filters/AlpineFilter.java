/*
 * Drops the alpine.name, alpine.version, alpine.branch, alpine.repository and alpine.architecture
 * properties, and excludes every path ending in APKINDEX.tar.gz.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Alpine package type.
 */
public class AlpineFilter extends PathPropsFilter {
    private static final String COMPRESSED_APKINDEX = "APKINDEX.tar.gz";

    public AlpineFilter() {
        super("alpine", "name", "version", "branch", "repository", "architecture");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith(COMPRESSED_APKINDEX);
    }
}
