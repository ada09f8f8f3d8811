/*
 * Drops gem.-prefixed properties plus the key ruby. ruby is compared with equals, so ruby.x is
 * kept. Excludes the names Utils.equalsAnyOf matches (the specs index files and versions),
 * anything under info/, and paths ending in .gemspec.rz.
 */
package com.jalrenor.filters;

import com.jalrenor.Utils;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for rubyGems package type.
 */
public class GemsFilter extends PathPropsFilter {

    public GemsFilter() {
        super("gem", "name", "version", "platform", "runtime.dependencies");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("ruby");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return Utils.equalsAnyOf(path, "specs.4.8.gz", "latest_specs.4.8.gz", "prerelease_specs.4.8.gz", "versions") ||
                path.startsWith("info/") || path.endsWith(".gemspec.rz");
    }
}
