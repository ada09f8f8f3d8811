package com.jalrenor.filters;

/**
 * Filters for Swift package type.
 */
public class SwiftFilter extends PathPropsFilter {

    public SwiftFilter() {
        // Excluded keys are "swift." plus each later name, e.g. swift.scope.
        super("swift", "name", "version", "scope");
    }
}
