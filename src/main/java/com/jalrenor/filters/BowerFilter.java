package com.jalrenor.filters;

/**
 * Filters for Bower package type.
 */
public class BowerFilter extends PathPropsFilter {

    public BowerFilter() {
        // Keys are stored prefixed: "bower.name", "bower.version", "bower.pkg".
        super("bower", "name", "version", "pkg");
    }
}
