package com.jalrenor.artifactoryclient;

/**
 * Used to decide which property names are kept out of the properties that are sent.
 */
public interface PropertyFilter {

    /**
     * Checks whether a property should be filtered based on its name.
     * @param propertyName The name of the property to be filtered.
     * @return true if the property should be filtered, false otherwise.
     */
    boolean shouldExcludeProperty(String propertyName);
}
