/*
 * Drops npm.-prefixed properties plus artifactory.metadata.exclude. Excludes any path starting
 * with .npm, which covers the .npm directory and also top-level names such as .npmrc.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for NPM package type.
 */
public class NpmFilter extends PathPropsFilter {

    public NpmFilter() {
        super("npm", "name", "version", "description", "keywords", "deprecated", "detachedtags");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("artifactory.metadata.exclude");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.startsWith(".npm");
    }
}
