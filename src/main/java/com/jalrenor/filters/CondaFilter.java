/*
 * Drops conda.-prefixed properties plus artifactory.licenses. Excludes paths ending in
 * repodata.json, a test that already covers current_repodata.json, and paths matching the
 * temporary-repodata pattern.
 */
package com.jalrenor.filters;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class CondaFilter extends PathPropsFilter {
    /**
     * matches() needs the whole path, hence the leading group and the trailing .*;
     * a/_tmp-repodata-1234567890123-x matches, a/_tmp-repodata-12-x does not.
     */
    private final static Pattern TMP_PATTERN = Pattern.compile(
            "(^|.*/)\\b_tmp-repodata-\\b\\d{13,}-.*"
    );

    public CondaFilter() {
        super("conda", "name", "version", "arch", "platform");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("artifactory.licenses");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        return path.endsWith("current_repodata.json") ||
                path.endsWith("repodata.json") ||
                TMP_PATTERN.matcher(path).matches();
    }
}
