package com.jalrenor.filters;

/**
 * Empty filter class - all files are included.
 */
public class EmptyFilter extends PathPropsFilter {

    /**
     * No excluded properties and the default shouldExcludeFile, so every file and property passes.
     */
    public EmptyFilter() {
        super();
    }
}
