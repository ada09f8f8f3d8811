/*
 * Carries two lists of chunk tokens, serialized as awaiting_status_chunks and chunks_to_delete.
 * The constructor starts both lists empty rather than null, and they are not synchronized. The
 * getters return the lists themselves, so adding to a returned list changes this object.
 */
package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code SyncChunks} class establishes connection between Source and Target instances to synchronize chunks states.
 */
public class SyncChunks {
    @JsonProperty(value = "awaiting_status_chunks")
    List<String> awaitingStatusChunks;

    @JsonProperty(value = "chunks_to_delete")
    List<String> chunksToDelete;

    public SyncChunks() {
        awaitingStatusChunks = new ArrayList<>();
        chunksToDelete = new ArrayList<>();
    }

    public List<String> getAwaitingStatusChunks() {
        return awaitingStatusChunks;
    }

    public List<String> getChunksToDelete() {
        return chunksToDelete;
    }

    @JsonProperty("awaiting_status_chunks")
    public void setAwaitingStatusChunks(List<String> awaitingStatusChunks) {
        this.awaitingStatusChunks = awaitingStatusChunks;
    }

    @JsonProperty("chunks_to_delete")
    public void setChunksToDelete(List<String> chunksToDelete) {
        this.chunksToDelete = chunksToDelete;
    }
}
