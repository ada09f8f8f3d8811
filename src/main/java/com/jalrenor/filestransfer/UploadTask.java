/*
 * Copies one candidate item to the target and records exactly one outcome for it in the chunk. run
 * first skips non-empty folders and files the package filter excludes. It then reads the item's
 * properties through the filter and either creates a folder or uploads a file, turning the final
 * status line into SUCCESS or FAIL. A file may go by checksum first, with its content sent only
 * when that fails, and its download statistics follow. Exceptions from these steps are caught and
 * recorded as FAIL with their message.
 */
package com.jalrenor.filestransfer;

import com.jalrenor.Utils;
import com.jalrenor.artifactoryclient.ArtifactoryClient;
import com.jalrenor.artifactoryclient.PropertiesHandler;
import com.jalrenor.artifactoryclient.RequestHeaders;
import com.jalrenor.filestransfer.model.ChunkStatus;
import com.jalrenor.filestransfer.model.UploadCandidate;
import com.jalrenor.filestransfer.model.UploadRequest;
import com.jalrenor.filestransfer.model.UploadedFileStatus;
import com.jalrenor.filters.PathPropsFilter;
import com.jalrenor.model.RepoPathName;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.artifactory.fs.FileInfo;
import org.artifactory.fs.StatsInfo;
import org.artifactory.repo.RepoPath;
import org.artifactory.repo.Repositories;
import org.artifactory.resource.ResourceStreamHandle;
import org.slf4j.Logger;

/**
 * Uploads one candidate of a chunk to the target Artifactory and records its outcome in the chunk.
 */
@AllArgsConstructor
public class UploadTask implements Runnable {
    private final UploadCandidate uploadCandidate;
    private final UploadRequest uploadRequest;
    private final ChunkStatus chunkStatus;
    /**
     * Shared with the chunk's other tasks; FilesTransfer closes it after all of them end, so it is
     * not closed here.
     */
    private final ArtifactoryClient artifactoryClient;
    private final PathPropsFilter filter;
    private final Repositories repositories;
    private final Logger log;

    @Override
    public void run() {
        RepoPathName repoPathName = uploadCandidate.getRepoPathName();
        try {
            if (uploadCandidate.isNonEmptyDir()) {
                // Folders with content are reported as skipped without any call to either server.
                Utils.addResponse(chunkStatus, uploadCandidate, 0, UploadedFileStatus.Status.SKIPPED_NON_EMPTY_DIR, null);
                return;
            }
            // A root item's path comes as "." or empty.
            String folder = repoPathName.getPath();
            // For path "pkg" and name "a b.rpm" this gives "pkg/a b.rpm"; for path "." and name
            // "b.rpm" it gives "b.rpm".
            String path = Utils.isBlank(folder) || folder.equals(".") ? repoPathName.getName() : folder + "/" + repoPathName.getName();
            // The filter sees the path relative to the repository, so YumFilter's "repodata/" test
            // matches "repodata/repomd.xml".
            if (!filter.isSkipFileFiltering() && filter.shouldExcludeFile(path)) {
                Utils.addResponse(chunkStatus, uploadCandidate, 0, UploadedFileStatus.Status.SKIPPED_METADATA_FILE, null);
                return;
            }
            RepoPath repoPath = Utils.createRepoPath(repoPathName.getRepo(), path);
            // Source reads use the raw path above; only the target path is encoded, segment by
            // segment, so "rpms/pkg/a b.rpm" becomes "rpms/pkg/a%20b.rpm" and the slashes stay
            // separators.
            String targetPath = encodePath(repoPathName.getRepo() + "/" + path);
            PropertiesHandler properties = new PropertiesHandler(repositories.getProperties(repoPath), filter);
            RestRequestResult result = repositories.getItemInfo(repoPath).isFolder()
                    ? createFolder(targetPath, properties) : uploadFile(repoPath, targetPath, properties);
            // Any 2xx status counts as success; the result also carries the real code for the
            // report.
            Utils.addResponse(chunkStatus, uploadCandidate,
                    isSuccess(result.getStatusLine()) ? UploadedFileStatus.Status.SUCCESS : UploadedFileStatus.Status.FAIL, result);
        } catch (Exception e) {
            log.error("Failed to upload " + repoPathName.getRepo() + "/" + repoPathName.getPath() + "/" + repoPathName.getName(), e);
            Utils.addResponse(chunkStatus, uploadCandidate, 0, UploadedFileStatus.Status.FAIL, e.getMessage());
        }
    }

    private RestRequestResult createFolder(String targetPath, PropertiesHandler properties) throws Exception {
        // A trailing slash and an empty body of length 0 make a folder on the target, carrying the
        // folder's properties.
        try (CloseableHttpResponse response = artifactoryClient.uploadFile(targetPath + "/", new ByteArrayInputStream(new byte[0]), 0, properties, new RequestHeaders())) {
            return new RestRequestResult(response.getStatusLine(), 0, false);
        }
    }

    /**
     * By checksum first where the request asks for it, else or when that fails with the content;
     * then the download statistics. The status line is that of the first call that failed.
     */
    private RestRequestResult uploadFile(RepoPath repoPath, String targetPath, PropertiesHandler properties) throws Exception {
        FileInfo fileInfo = repositories.getFileInfo(repoPath);
        // The source's checksums go on both the checksum call and the content upload.
        RequestHeaders headers = new RequestHeaders().withChecksums(fileInfo.getSha1(), fileInfo.getSha2(), fileInfo.getMd5());
        Integer minChecksumDeploySize = uploadRequest.getMinChecksumDeploySize();
        StatusLine statusLine = null;
        // Checksum deploy is tried when the request forces it, or when a minimum is set and the
        // file reaches it. With a minimum of 10, a 14-byte file tries it and a 4-byte file does
        // not. && binds tighter than ||.
        if (uploadRequest.isCheckExistenceInFilestore() || minChecksumDeploySize != null && fileInfo.getSize() >= minChecksumDeploySize) {
            try (CloseableHttpResponse response = artifactoryClient.checksumUpload(targetPath, properties, headers)) {
                statusLine = response.getStatusLine();
            }
        }
        // A null line, meaning no checksum call was made, counts as not deployed, so the content
        // upload below runs.
        boolean checksumDeployed = isSuccess(statusLine);
        if (!checksumDeployed) {
            // try-with-resources closes the response first and then the source stream, both even
            // when the upload throws.
            try (ResourceStreamHandle content = repositories.getContent(repoPath);
                 CloseableHttpResponse response = artifactoryClient.uploadFile(targetPath, content.getInputStream(), fileInfo.getSize(), properties, headers)) {
                statusLine = response.getStatusLine();
            }
        }
        StatsInfo stats = repositories.getStats(repoPath);
        // Statistics are sent only after the file itself succeeded and only when it was downloaded
        // at least once.
        if (isSuccess(statusLine) && stats != null && stats.getDownloadCount() > 0) {
            try (CloseableHttpResponse response = artifactoryClient.uploadStats(targetPath, stats.getDownloadCount(), stats.getLastDownloaded(), stats.getLastDownloadedBy())) {
                if (!isSuccess(response.getStatusLine())) {
                    // A failed statistics call replaces the success line, so the file is reported
                    // FAIL while checksumDeployed keeps its value.
                    statusLine = response.getStatusLine();
                }
            }
        }
        return new RestRequestResult(statusLine, fileInfo.getSize(), checksumDeployed);
    }

    private static boolean isSuccess(StatusLine statusLine) {
        // Integer division picks the class: 201 / 100 is 2, while 301 / 100 is 3.
        return statusLine != null && statusLine.getStatusCode() / 100 == 2;
    }

    private static String encodePath(String path) throws UnsupportedEncodingException {
        StringJoiner encodedPath = new StringJoiner("/");
        // split drops trailing empty strings, so "a/b/" gives "a/b"; createFolder adds its slash
        // after encoding for that reason.
        for (String segment : path.split("/")) {
            encodedPath.add(Utils.encodeUrl(segment));
        }
        return encodedPath.toString();
    }

    /**
     * The outcome of the calls that uploaded one file.
     */
    @Getter
    @AllArgsConstructor
    public static class RestRequestResult {
        private final StatusLine statusLine;
        private final long fileSize;
        /**
         * True only when the checksum call succeeded and no content was sent.
         */
        private final boolean checksumDeployed;
    }
}
