/*
 * Drops chart.-prefixed properties, from chart.name to chart.dependencies. Excludes any path
 * ending in index.yaml, a test that also catches names like myindex.yaml.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for Helm package type.
 */
public class HelmFilter extends PathPropsFilter {
    public HelmFilter() {
        super("chart", "name", "version", "appVersion", "description", "home", "created",
                "type", "annotations", "apiVersion", "isDeprecated", "sources", "maintainers", "dependencies");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith("index.yaml");
    }
}
