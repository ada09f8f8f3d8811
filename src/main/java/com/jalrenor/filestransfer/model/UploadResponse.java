package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.model.BaseResponse;

/**
 * The {@code UploadResponse} class represents the response that contains the uuid token of the uploaded chunk.
 * It extends {@link BaseResponse}
 */
public class UploadResponse extends BaseResponse {

    /**
     * Starts as an empty string rather than null when the JSON has no uuid_token.
     */
    @JsonProperty(value = "uuid_token")
    String uuidToken = "";

    /**
     * The token is stored as given, including null.
     */
    public UploadResponse(String nodeId, String uuidToken) {
        super(nodeId);
        this.uuidToken = uuidToken;
    }

    public String getUuidToken() {
        return uuidToken;
    }

    @JsonProperty("uuid_token")
    public void setUuidToken(String uuidToken) {
        this.uuidToken = uuidToken;
    }

    public UploadResponse() {
        super();
    }
}
