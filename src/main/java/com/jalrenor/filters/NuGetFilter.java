/*
 * Drops nuget.-prefixed properties, from nuget.id to nuget.frameworks. Excludes paths starting
 * with .nuget, with no slash required, and paths under .nuGetV3/. startsWith is case-sensitive, so
 * .NuGet/x is kept.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Filters for NuGet package type.
 */
public class NuGetFilter extends PathPropsFilter {

    public NuGetFilter() {
        super("nuget", "id", "version", "title", "authors", "summary", "copyright", "releaseNotes", "owners",
                "description", "requireLicenseAcceptance", "projectUrl", "iconUrl", "licenseUrl", "tags",
                "language", "digest", "dependency", "reference", "frameworks");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.startsWith(".nuget") || path.startsWith(".nuGetV3/");
    }
}
