package com.jalrenor.filters;

/**
 * Filters for Puppet package type.
 */
public class PuppetFilter extends PathPropsFilter {

    public PuppetFilter() {
        // Excluded keys are "puppet." plus each later name, e.g. puppet.author.
        super("puppet", "name", "version", "summary", "author", "license");
    }
}
