package com.jalrenor.artifactoryclient;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * The JSON body that sets an item's properties: {"props": {...}}.
 */
public class UpdateItemPropertiesBody {
    @JsonProperty("props")
    private final Map<String, String> props;

    public UpdateItemPropertiesBody(Map<String, String> props) {
        // The map is held as given, not copied; later changes show in the JSON.
        this.props = props;
    }

    public Map<String, String> getProps() {
        return props;
    }
}
