/*
 * Reports a ChunkStatus per chunk and the tokens of deleted chunks, serialized as chunks_status
 * and deleted_chunks on top of the BaseResponse fields. Both constructors create synchronized
 * lists, so addChunkStatuses and addDeletedChunk can run from several threads. The setters, used
 * when reading JSON, swap in the given list instead.
 */
package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalrenor.model.BaseResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The {@code SyncChunksResponse} class represents the response that contains a list of
 * {@link ChunkStatus} and a list of the deleted chunks' tokens.
 */
public class SyncChunksResponse extends BaseResponse {

    @JsonProperty(value = "chunks_status")
    private List<ChunkStatus> chunkStatuses;

    @JsonProperty(value = "deleted_chunks")
    private List<String> deletedChunks;

    public SyncChunksResponse(String nodeId) {
        super(nodeId);
        chunkStatuses = Collections.synchronizedList(new ArrayList<>());
        deletedChunks = Collections.synchronizedList(new ArrayList<>());
    }

    public void addChunkStatuses(ChunkStatus uploadedFileStatus){
        chunkStatuses.add(uploadedFileStatus);
    }

    public void addDeletedChunk(String uuidToken){
        deletedChunks.add(uuidToken);
    }

    public List<ChunkStatus> getChunkStatuses() {
        return chunkStatuses;
    }

    public List<String> getDeletedChunks() { return deletedChunks; }

    @JsonProperty("chunks_status")
    public void setChunkStatuses(List<ChunkStatus> chunkStatuses) {
        this.chunkStatuses = chunkStatuses;
    }

    @JsonProperty("deleted_chunks")
    public void setDeletedChunks(List<String> deletedChunks) { this.deletedChunks = deletedChunks; }

    /**
     * No-argument constructor for JSON reading; it builds the same synchronized lists as the
     * nodeId constructor, so a response whose JSON lacks either key still holds empty lists rather
     * than null.
     */
    public SyncChunksResponse() {
        super();
        chunkStatuses = Collections.synchronizedList(new ArrayList<>());
        deletedChunks = Collections.synchronizedList(new ArrayList<>());
    }
}
