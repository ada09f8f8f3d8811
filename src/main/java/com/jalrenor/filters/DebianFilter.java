/*
 * Drops deb.-prefixed properties plus artifactory.licenses. Excludes files under the configured
 * Debian distribution path unless they end in .deb or .ddeb.
 */
package com.jalrenor.filters;

import java.util.regex.Pattern;

import org.artifactory.common.ConstantValues;
import org.jetbrains.annotations.NotNull;

/**
 * Filters for Debian package type.
 */
public class DebianFilter extends PathPropsFilter {
    /**
     * Read once when the class loads, so the two patterns below keep the setting's value from that
     * moment.
     */
    private final static String DEBIAN_DIST_PATH = ConstantValues.debianDistributionPath.getString() + "/";
    private final static Pattern DIST_PATTERN = Pattern.compile(DEBIAN_DIST_PATH + ".*");
    private final static Pattern FILE_PATTERN = Pattern.compile(DEBIAN_DIST_PATH + ".*([.][d]?deb$)");

    public DebianFilter() {
        super("deb", "name", "version", "maintainer", "priority", "section", "website");
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return super.shouldExcludeProperty(propertyKey) || propertyKey.equals("artifactory.licenses");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        // find() matches anywhere in the path; for a distribution path D, D/a/x.deb and D/a/x.ddeb
        // are kept, D/a/Release is excluded, and paths without D/ are never excluded.
        return DIST_PATTERN.matcher(path).find() && !FILE_PATTERN.matcher(path).find();
    }
}
