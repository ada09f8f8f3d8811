package com.jalrenor.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@code BaseResponse} class holds the id of the node that answers.
 */
public class BaseResponse {
    @JsonProperty("node_id")
    private String nodeId;

    public BaseResponse(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * The no-argument constructor lets Jackson build the object before calling setNodeId.
     */
    public BaseResponse() {
    }

    public String getNodeId() {
        return nodeId;
    }

    @JsonProperty("node_id")
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
