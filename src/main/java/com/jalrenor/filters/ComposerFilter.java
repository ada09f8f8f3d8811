/*
 * Drops composer.-prefixed properties plus artifactory.licenses. Excluded paths are .json files
 * under .composer/p/ or .composer/p2/, the exact path .composer/packages.json, and files under
 * .composer/packages/ ending in list.json. For example, .composer/p/a/b.json is excluded, but
 * .composer/a.json is kept.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Composer package type.
 */
public class ComposerFilter extends PathPropsFilter {

    public ComposerFilter() {
        super("composer", "name", "version", "description", "author", "type", "dependencies", "keywords", "full.reindex");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("artifactory.licenses");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return ((path.startsWith(".composer/p/") || path.startsWith(".composer/p2/")) && path.endsWith(".json")) ||
                path.equals(".composer/packages.json") ||
                (path.startsWith(".composer/packages/") && path.endsWith("list.json"));
    }
}
