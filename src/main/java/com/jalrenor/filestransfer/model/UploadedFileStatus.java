/*
 * Records the outcome for one uploaded file: its repository path and name, flattened into the JSON
 * through JsonUnwrapped, plus size, whether a checksum deploy was used, a numeric status code, a
 * reason text and a Status value. Both constructors start at FAIL, so a file counts as failed
 * until some caller sets another status. The three-argument setStatus updates code, reason and
 * status together and is marked JsonIgnore; the one-argument setters carry the JSON keys for
 * deserialization.
 */
package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.jalrenor.model.RepoPathName;

/**
 * The {@code UploadedFileStatus} class represents the status of a file that has been uploaded.
 * It includes information such as the file path, size, whether a checksum was deployed, and status information.
 * This class can be used to track the outcome of file uploads.
 */
public class UploadedFileStatus {
    /**
     * Jackson writes these by constant name under the status key, so renaming a constant changes
     * the JSON the reading side receives.
     */
    public enum Status {
        SUCCESS,
        FAIL,
        SKIPPED_LARGE_PROPS,
        SKIPPED_METADATA_FILE,
        SKIPPED_NON_EMPTY_DIR
    }

    @JsonUnwrapped
    private RepoPathName repoPathName;

    @JsonProperty(value = "size_bytes")
    private long sizeBytes;

    @JsonProperty(value = "checksum_deployed")
    private boolean checksumDeployed;

    @JsonProperty(value = "status_code")
    private int statusCode;

    @JsonProperty(value = "reason")
    private String reason;

    @JsonProperty(value = "status")
    private Status status;

    public UploadedFileStatus(RepoPathName repoPathName) {
        this.repoPathName = repoPathName;
        this.status = Status.FAIL;
    }

    /**
     * Overwrites code, reason and status in one call; until this or the single-field setters run,
     * statusCode is 0 and reason is null, as the constructors leave them.
     */
    @JsonIgnore
    public void setStatus(int statusCode, Status status, String reason) {
        this.statusCode = statusCode;
        this.reason = reason;
        this.status = status;
    }

    public RepoPathName getRepoPathName() {
        return repoPathName;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public boolean isChecksumDeployed() {
        return checksumDeployed;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReason() {
        return reason;
    }

    public Status getStatus() {
        return status;
    }

    public void setRepoPathName(RepoPathName repoPathName) {
        this.repoPathName = repoPathName;
    }

    @JsonProperty("size_bytes")
    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    @JsonProperty("checksum_deployed")
    public void setChecksumDeployed(boolean checksumDeployed) {
        this.checksumDeployed = checksumDeployed;
    }

    @JsonProperty("status_code")
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @JsonProperty("reason")
    public void setReason(String reason) {
        this.reason = reason;
    }

    @JsonProperty("status")
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Used when reading JSON; sizeBytes stays 0 and repoPathName null unless the JSON supplies
     * them.
     */
    public UploadedFileStatus() {
        this.checksumDeployed = false;
        this.status = Status.FAIL;
    }
}
