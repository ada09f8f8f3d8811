package com.jalrenor.filters;

/**
 * Filters for Pub package type.
 */
public class PubFilter extends PathPropsFilter {

    public PubFilter() {
        // Excluded keys are "pub." plus each later name, e.g. pub.version.
        super("pub", "name", "version", "description");
    }
}
