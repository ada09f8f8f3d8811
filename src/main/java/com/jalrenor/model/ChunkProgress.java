package com.jalrenor.model;

/**
 * The progress of a chunk: its files are being uploaded, or all of them have ended.
 */
public enum ChunkProgress {
    IN_PROGRESS,
    /**
     * Set by FilesTransfer after every upload task of the chunk has ended and its client has been
     * closed.
     */
    DONE
}
