/*
 * Drops opkg.-prefixed properties and excludes package index files by file name alone, ignoring
 * case. So Packages.gz in any directory is excluded, while packages.tar is kept.
 */
package com.jalrenor.filters;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jfrog.client.util.PathUtils;

/**
 * Filters for Opkg package type.
 */
public class OpkgFilter extends PathPropsFilter {
    public OpkgFilter() {
        super("opkg", "architecture", "name", "version", "maintainer", "priority", "section", "website");
    }

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        String fileName = PathUtils.getFileName(path);
        return Stream.of("packages", "packages.gz", "packages.bz2", "packages.xz", "packages.lzma",
                        "packages.stamps", "packages.sig", "packages.gz.sig")
                .anyMatch(fileName::equalsIgnoreCase);
    }
}
