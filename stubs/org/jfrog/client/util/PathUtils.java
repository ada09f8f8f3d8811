// Stand-in for the maker's client library (called members only).
package org.jfrog.client.util;

/** Path helpers. */
public class PathUtils {
    /** The part after the last '/', or the whole path when it has none. */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
