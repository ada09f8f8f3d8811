/*
 * Carries, under snake_case JSON names, how to reach the target Artifactory: its URL, a username
 * and password or a token, and a key naming a configured proxy. Each field and its setter carry
 * the same JSON name, so {"target_token": ...} sets targetToken. Fields absent from the JSON stay
 * null.
 */
package com.jalrenor.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@code AuthenticatedRequest} class holds the target Artifactory's URL, the credentials to reach it and an optional proxy key.
 */
public class AuthenticatedRequest {
    @JsonProperty("target_artifactory_url")
    private String targetArtifactoryUrl;

    @JsonProperty("target_username")
    private String targetUsername;

    @JsonProperty("target_password")
    private String targetPassword;

    /**
     * ArtifactoryClientTest shows a wrong token refused even with the right password, so a token
     * is used instead of the password when both are given.
     */
    @JsonProperty("target_token")
    private String targetToken;

    /**
     * FilesTransferTest passes "CORP" for a proxy configured as corp, and an unknown key makes
     * uploadChunk fail with an error naming it.
     */
    @JsonProperty("target_proxy_key")
    private String targetProxyKey;

    public String getTargetArtifactoryUrl() {
        return targetArtifactoryUrl;
    }

    public String getTargetUsername() {
        return targetUsername;
    }

    public String getTargetPassword() {
        return targetPassword;
    }

    public String getTargetToken() {
        return targetToken;
    }

    public String getTargetProxyKey() {
        return targetProxyKey;
    }

    @JsonProperty("target_artifactory_url")
    public void setTargetArtifactoryUrl(String targetArtifactoryUrl) {
        this.targetArtifactoryUrl = targetArtifactoryUrl;
    }

    @JsonProperty("target_username")
    public void setTargetUsername(String targetUsername) {
        this.targetUsername = targetUsername;
    }

    @JsonProperty("target_password")
    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    @JsonProperty("target_token")
    public void setTargetToken(String targetToken) {
        this.targetToken = targetToken;
    }

    @JsonProperty("target_proxy_key")
    public void setTargetProxyKey(String targetProxyKey) {
        this.targetProxyKey = targetProxyKey;
    }
}
