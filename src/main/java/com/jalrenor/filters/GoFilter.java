/*
 * Drops only go.name plus the unprefixed key package.lowercase; no paths are excluded.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Go package type.
 */
public class GoFilter extends PathPropsFilter {

    public GoFilter() {
        super("go", "name");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("package.lowercase");
    }
}
