/*
 * Drops pods.-prefixed properties, including pods.git.org, pods.git.repo and pods.git.version, and
 * excludes every path ending in .podspec.json.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for CocoaPods package type.
 */
public class CocoaPodsFilter extends PathPropsFilter {

    public CocoaPodsFilter() {
        super("pods", "name", "version", "git.org", "git.repo", "git.version");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith(".podspec.json");
    }
}
