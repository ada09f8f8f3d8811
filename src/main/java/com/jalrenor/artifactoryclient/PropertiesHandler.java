package com.jalrenor.artifactoryclient;

import com.jalrenor.Utils;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.artifactory.md.Properties;

/**
 * An item's properties less those the filter excludes; several values of one key are joined with commas.
 */
public class PropertiesHandler {
    /**
     * Insertion order is kept, so the matrix params follow the order the properties came in.
     */
    private final Map<String, String> propertiesMap = new LinkedHashMap<>();

    public PropertiesHandler(Properties properties, PropertyFilter filter) {
        for (Map.Entry<String, String> property : properties.entries()) {
            if (!filter.shouldExcludeProperty(property.getKey())) {
                // E.g. a=1 and then a=2 give a single entry a="1,2".
                propertiesMap.merge(property.getKey(), property.getValue(), (first, second) -> first + "," + second);
            }
        }
    }

    /**
     * The properties as matrix params, e.g. ";a=1;b=x%20y", or an empty string when there are none.
     */
    public String getMatrixParamsString() throws UnsupportedEncodingException {
        StringBuilder matrixParams = new StringBuilder();
        for (Map.Entry<String, String> property : propertiesMap.entrySet()) {
            matrixParams.append(';').append(Utils.encodeUrl(property.getKey()))
                    .append('=').append(Utils.encodeUrl(property.getValue()));
        }
        return matrixParams.toString();
    }

    /**
     * The live map is returned, not a copy, so callers' changes show here.
     */
    public Map<String, String> getPropertiesMap() {
        return propertiesMap;
    }
}
