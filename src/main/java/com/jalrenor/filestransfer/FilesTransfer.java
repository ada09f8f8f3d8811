/*
 * Runs chunked uploads of source items to a target Artifactory and answers polls about them.
 * uploadChunk checks the caller, builds a package-type filter and one client per chunk, and
 * registers a new ChunkStatus under a random token in a concurrent map. It then hands every
 * candidate to a shared pool as an UploadTask and returns before they finish. When all tasks end,
 * the client is closed and the chunk marked DONE. syncChunks reads the same map to report chunks
 * and removes the tokens the caller asks to delete.
 */
package com.jalrenor.filestransfer;

import com.jalrenor.Utils;
import com.jalrenor.artifactoryclient.ArtifactoryClient;
import com.jalrenor.filestransfer.model.ChunkStatus;
import com.jalrenor.filestransfer.model.SyncChunks;
import com.jalrenor.filestransfer.model.SyncChunksResponse;
import com.jalrenor.filestransfer.model.UploadRequest;
import com.jalrenor.filestransfer.model.UploadResponse;
import com.jalrenor.filters.PathPropsFilter;
import com.jalrenor.filters.PathPropsFilterFactory;
import com.jalrenor.model.ChunkProgress;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.artifactory.repo.Repositories;
import org.artifactory.security.Security;
import org.slf4j.Logger;

/**
 * The plug-in's start, created by the host with its services: uploadChunk uploads a chunk's files in
 * the background, syncChunks reports the chunks' outcomes and forgets the chunks the caller is done with.
 */
public class FilesTransfer {
    /**
     * Written by request threads and by completion callbacks; an entry stays until syncChunks is
     * told to delete its token.
     */
    private final Map<String, ChunkStatus> chunks = new ConcurrentHashMap<>();
    /**
     * One pool of eight threads serves all chunks, so tasks of different chunks queue behind one
     * another.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final Repositories repositories;
    private final Security security;
    private final Logger log;

    public FilesTransfer(Repositories repositories, Security security, Logger log) {
        this.repositories = repositories;
        this.security = security;
        this.log = log;
    }

    /**
     * Answers the chunk's token at once; the chunk is DONE, and its client closed, when every upload has ended.
     */
    public UploadResponse uploadChunk(UploadRequest uploadRequest) throws IOException, ReflectiveOperationException {
        Utils.assertAuthenticated(security, log);
        PathPropsFilter filter = PathPropsFilterFactory.fromString(Utils.getRepositoryPackageType(uploadRequest, repositories, log));
        filter.setSkipFileFiltering(uploadRequest.isSkipFileFiltering());
        // One client per chunk, shared by all of its tasks; only the completion callback below
        // closes it.
        ArtifactoryClient artifactoryClient = new ArtifactoryClient(uploadRequest, Utils.createHttpProxyDetails(uploadRequest, log), log);
        ChunkStatus chunkStatus = new ChunkStatus();
        chunkStatus.setUuidToken(UUID.randomUUID().toString());
        // Registered before any task starts, so a poll with the returned token finds it; the tasks
        // record their outcomes in this same object.
        chunks.put(chunkStatus.getUuidToken(), chunkStatus);
        // allOf completes once every task has completed. With no candidates it is complete at
        // once, so the callback runs right away and the chunk is DONE before the response is
        // returned.
        CompletableFuture.allOf(uploadRequest.getUploadCandidates().stream()
                .map(candidate -> CompletableFuture.runAsync(new UploadTask(candidate, uploadRequest, chunkStatus, artifactoryClient, filter, repositories, log), executor))
                .toArray(CompletableFuture[]::new))
                .whenComplete((ignored, error) -> {
                    try {
                        artifactoryClient.close();
                    } catch (IOException e) {
                        log.warn("Failed to close the client of chunk " + chunkStatus.getUuidToken(), e);
                    }
                    // Set after closing, so a DONE chunk no longer uses its client; a failed close
                    // is only logged and the chunk is still marked DONE.
                    chunkStatus.setStatus(ChunkProgress.DONE);
                });
        return new UploadResponse(Utils.getNodeId(), chunkStatus.getUuidToken());
    }

    /**
     * A chunk still in progress is reported without its files, which are still being added.
     */
    public SyncChunksResponse syncChunks(SyncChunks syncChunks) {
        Utils.assertAuthenticated(security, log);
        SyncChunksResponse response = new SyncChunksResponse(Utils.getNodeId());
        // Tokens not in the map, such as deleted ones, are left out of the response.
        for (String uuidToken : syncChunks.getAwaitingStatusChunks()) {
            ChunkStatus chunkStatus = chunks.get(uuidToken);
            if (chunkStatus != null && chunkStatus.getStatus() == ChunkProgress.DONE) {
                response.addChunkStatuses(chunkStatus);
            } else if (chunkStatus != null) {
                // A copy with only the token, so the file list that tasks are still filling is not
                // sent while it changes.
                ChunkStatus inProgress = new ChunkStatus();
                inProgress.setUuidToken(uuidToken);
                response.addChunkStatuses(inProgress);
            }
        }
        // Each listed token is reported as deleted, whether or not it was still in the map.
        for (String uuidToken : syncChunks.getChunksToDelete()) {
            chunks.remove(uuidToken);
            response.addDeletedChunk(uuidToken);
        }
        return response;
    }
}
