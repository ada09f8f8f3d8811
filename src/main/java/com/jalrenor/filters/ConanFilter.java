package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Conan package type.
 */
public class ConanFilter extends PathPropsFilter {

    public ConanFilter() {
        super("conan", "recipe_hash", "requires", "packages.author", "packages.license", "packages.url");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        // Any key starting with "conan.settings." or "conan.options." is dropped, in addition to
        // the prefixed keys such as "conan.recipe_hash".
        return super.shouldExcludeProperty(propertyKey) ||
                propertyKey.startsWith("conan.settings.") || propertyKey.startsWith("conan.options.");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith("index.json");
    }
}
