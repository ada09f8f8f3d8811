package com.jalrenor.filestransfer;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.apache.http.StatusLine;

/**
 * Uploads one candidate of a chunk to the target Artifactory and records its outcome in the chunk.
 */
public class UploadTask {

    /**
     * The outcome of the calls that uploaded one file.
     */
    @Getter
    @AllArgsConstructor
    public static class RestRequestResult {
        private final StatusLine statusLine;
        private final long fileSize;
        private final boolean checksumDeployed;
    }
}
