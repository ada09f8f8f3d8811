/*
 * Excludes paths ending in repository.catalog or containing /_uploads/. With no constructor here,
 * the inherited exclusion set stays empty and every property is kept.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Docker package type.
 */
public class DockerFilter extends PathPropsFilter {
    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith("repository.catalog") || path.contains("/_uploads/");
    }
}
