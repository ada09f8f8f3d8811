/*
 * Holds one chunk's token, progress and per-file upload outcomes, which Jackson writes and reads
 * under the keys uuid_token, status and files. A new instance starts with an empty token,
 * IN_PROGRESS status and a synchronized list, so addFileStatus can be called from several threads
 * while the chunk fills. setUploadedFileStatuses replaces that list with the one passed in.
 */
package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.model.ChunkProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code ChunkStatus} class represents the status of a chunk containing uploaded files.
 */
public class ChunkStatus {
    @JsonProperty("uuid_token")
    String uuidToken;

    @JsonProperty(value = "status")
    private ChunkProgress status;

    @JsonProperty(value = "files")
    private List<UploadedFileStatus> uploadedFileStatuses;

    public ChunkStatus(){
        this.uuidToken = "";
        this.status = ChunkProgress.IN_PROGRESS;
        // getUploadedFileStatuses returns this same list, not a copy, so code that iterates it
        // while others add must synchronize on it, as Collections.synchronizedList requires.
        this.uploadedFileStatuses = Collections.synchronizedList(new ArrayList<>());
    }

    public void addFileStatus(UploadedFileStatus uploadedFileStatus){
        uploadedFileStatuses.add(uploadedFileStatus);
    }


    public String getUuidToken() {
        return uuidToken;
    }

    public ChunkProgress getStatus() {
        return status;
    }

    public List<UploadedFileStatus> getUploadedFileStatuses() {
        return uploadedFileStatuses;
    }

    @JsonProperty("uuid_token")
    public void setUuidToken(String uuidToken) {
        this.uuidToken = uuidToken;
    }

    @JsonProperty("status")
    public void setStatus(ChunkProgress status) {
        this.status = status;
    }

    @JsonProperty("files")
    public void setUploadedFileStatuses(List<UploadedFileStatus> uploadedFileStatuses) {
        this.uploadedFileStatuses = uploadedFileStatuses;
    }
}
