package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.model.AuthenticatedRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code UploadRequest} class represents the common structure of requests sent by the source instance to upload chunks and files to the
 * target instance. It includes a list of {@link UploadCandidate} objects representing the candidate files to
 * upload.
 * Extends {@link AuthenticatedRequest} to inherit authentication information.
 */
public class UploadRequest extends AuthenticatedRequest {
    /**
     * The list of {@link UploadCandidate} objects representing the candidate files to upload.
     */
    @JsonProperty("upload_candidates")
    private List<UploadCandidate> uploadCandidates;

    /**
     * Indicates whether the target instance should check if each file already exists in the filestore.
     */
    @JsonProperty("check_existence_in_filestore")
    private boolean checkExistenceInFilestore;

    /**
     * Indicates whether the target instance should skip file filtering during the upload process.
     */
    @JsonProperty("skip_file_filtering")
    private boolean skipFileFiltering;

    /**
     * The minimum file size for checksum deploy.
     */
    @JsonProperty("min_checksum_deploy_size")
    private Integer minChecksumDeploySize;



    /**
     * Default constructor for deserialization of the Json request.
     */
    public UploadRequest() {
        // Starts empty, so a request without upload_candidates yields an empty list. An explicit
        // null replaces it with null.
        this.uploadCandidates = new ArrayList<>();
    }

    public List<UploadCandidate> getUploadCandidates() {
        return uploadCandidates;
    }

    /**
     * Both boolean flags default to false when the JSON omits them.
     */
    public boolean isCheckExistenceInFilestore() {
        return checkExistenceInFilestore;
    }

    public boolean isSkipFileFiltering() {
        return skipFileFiltering;
    }

    /**
     * Boxed Integer, so an absent min_checksum_deploy_size stays null rather than 0. Check for
     * null before unboxing.
     */
    public Integer getMinChecksumDeploySize() {
        return minChecksumDeploySize;
    }

    /**
     * Each annotated setter ties its JSON key to the field. Renaming a key changes the wire format
     * the other instance must send.
     */
    @JsonProperty("upload_candidates")
    public void setUploadCandidates(List<UploadCandidate> uploadCandidates) {
        this.uploadCandidates = uploadCandidates;
    }

    @JsonProperty("check_existence_in_filestore")
    public void setCheckExistenceInFilestore(boolean checkExistenceInFilestore) {
        this.checkExistenceInFilestore = checkExistenceInFilestore;
    }

    @JsonProperty("skip_file_filtering")
    public void setSkipFileFiltering(boolean skipFileFiltering) {
        this.skipFileFiltering = skipFileFiltering;
    }

    @JsonProperty("min_checksum_deploy_size")
    public void setMinChecksumDeploySize(Integer minChecksumDeploySize) {
        this.minChecksumDeploySize = minChecksumDeploySize;
    }
}
