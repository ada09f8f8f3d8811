package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for PyPI package type.
 */
public class PypiFilter extends PathPropsFilter {

    public PypiFilter() {
        super("pypi", "name", "version", "summary", "normalized.name", "requires_python");
    }

    /**
     * Only the root .pypi/ folder matches; a .pypi/ deeper in the path is kept.
     */
    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        // The generated simple index lies under .pypi/ at the root.
        return path.startsWith(".pypi/");
    }
}
