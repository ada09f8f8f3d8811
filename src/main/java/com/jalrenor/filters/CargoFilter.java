/*
 * Drops crate.-prefixed properties such as crate.name and crate.features. Excludes paths starting
 * with .git/ and paths that Utils.equalsAnyOf matches against config.json or config.original.json.
 */
package com.jalrenor.filters;

import com.jalrenor.Utils;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Cargo package type.
 */
public class CargoFilter extends PathPropsFilter {

    public CargoFilter() {
        super("crate", "name", "version", "description", "keywords", "categories", "dependencies", "features");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.startsWith(".git/") || Utils.equalsAnyOf(path, "config.json", "config.original.json");
    }
}
