/*
 * Drops chef.-prefixed properties such as chef.name and chef.platforms. It also drops
 * artifactory.licenses, which lacks the chef prefix and so is checked separately. No files are
 * excluded.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Chef package type.
 */
public class ChefFilter extends PathPropsFilter {

    public ChefFilter() {
        super("chef", "name", "version", "maintainer", "description", "external", "issues", "dependencies", "platforms");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("artifactory.licenses");
    }
}
