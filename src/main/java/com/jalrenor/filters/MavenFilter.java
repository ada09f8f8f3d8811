/*
 * The factory uses this filter for P2, IVY, SBT, MAVEN and GRADLE. Only the file name from
 * PathUtils.getFileName is tested, against the index and metadata names, and every property is
 * kept.
 */
package com.jalrenor.filters;

import org.jetbrains.annotations.NotNull;
import org.jfrog.client.util.PathUtils;

public class MavenFilter extends PathPropsFilter {

    @Override
    public boolean shouldExcludeFile(@NotNull String path) {
        String fileName = PathUtils.getFileName(path);

        return fileName.startsWith("nexus-maven-repository-index") ||
                fileName.equals("maven-metadata.xml") || fileName.endsWith(":maven-metadata.xml");
    }
}
