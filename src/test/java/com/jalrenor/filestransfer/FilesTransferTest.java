/*
 * Runs the plug-in end to end between two ArtifactoryReplacement servers: the source serves the
 * plug-in endpoints and holds the items, and the target receives them. start seeds both over plain
 * HTTP, including files the target already holds so checksum deploy can succeed, and a proxy
 * setting on the source that points at the target. Each test calls uploadChunk, polls syncChunks
 * until the chunk is DONE, and compares every file's reported outcome with what the target wrote
 * under repos/ and meta/.
 */
package com.jalrenor.filestransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalrenor.Utils;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import replacement.ArtifactoryReplacement;

class FilesTransferTest {
    /**
     * Basic credentials for the admin user both servers are configured with.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:secret".getBytes());
    private static final HttpClient http = HttpClient.newHttpClient();
    @TempDir
    static Path sourceHome;
    @TempDir
    static Path targetHome;
    static ArtifactoryReplacement source;
    static ArtifactoryReplacement target;

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(targetHome.resolve("settings.properties"), "admin.password=secret\nserver.id=target\n");
        target = new ArtifactoryReplacement(0, targetHome);
        // repo.rpms=rpm gives the rpms repository the rpm package type, so its filter skips
        // repodata files; proxy.corp points at the target's port.
        Files.writeString(sourceHome.resolve("settings.properties"), "admin.password=secret\nserver.id=source\nrepo.rpms=rpm\n"
                + "proxy.corp=127.0.0.1:" + target.getPort() + "\n");
        source = new ArtifactoryReplacement(0, sourceHome);
        // Matrix params store "rpm.name" and "build" with the file; the filter later drops
        // "rpm.name" on upload.
        send(source, "PUT", "rpms/pkg/a%20b.rpm;rpm.name=a;build=7", "rpm a content", ADMIN);
        send(source, "PUT", "rpms/pkg/a%20b.rpm:statistics", "<stats><downloadCount>2</downloadCount>"
                + "<lastDownloaded>1700000000000</lastDownloaded><lastDownloadedBy>bob</lastDownloadedBy></stats>", ADMIN);
        // Metadata at the root and one folder deeper: the first is skipped by the filter, the
        // second is sent by the proxy test with filtering off.
        send(source, "PUT", "rpms/repodata/repomd.xml", "index", ADMIN);
        send(source, "PUT", "rpms/sub/repodata/other.xml", "other index", ADMIN);
        // A trailing slash and empty body create an empty folder on the source.
        send(source, "PUT", "rpms/empty/", "", ADMIN);
        // At 14 bytes b.rpm reaches the minimum of 10, and the target holds the same bytes
        // elsewhere, so its checksum deploy succeeds.
        send(source, "PUT", "rpms/b.rpm", "held by target", ADMIN);
        send(target, "PUT", "other/held.rpm", "held by target", ADMIN);
        // small.rpm is also held by the target but has 4 bytes, under the minimum, so it goes by
        // content.
        send(source, "PUT", "rpms/small.rpm", "held", ADMIN);
        send(target, "PUT", "other/small.rpm", "held", ADMIN);
    }

    @AfterAll
    static void stop() {
        source.stop();
        target.stop();
    }

    private static HttpResponse<String> send(ArtifactoryReplacement server, String method, String path, String body, String authorization) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + "/" + path))
                .method(method, HttpRequest.BodyPublishers.ofString(body));
        // A null authorization sends the request with no Authorization header.
        return http.send(authorization == null ? request.build() : request.header("Authorization", authorization).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    private static HttpResponse<String> plugin(String name, Object body, String authorization) throws Exception {
        // Plug-in calls are POSTs to the source with the body serialized as JSON.
        return send(source, "POST", "api/plugins/execute/" + name, Utils.mapper.writeValueAsString(body), authorization);
    }

    /** Files of at least 10 bytes go by checksum first; through a proxy, the target URL is one that nothing serves. */
    private static Map<String, Object> uploadRequest(String proxyKey, List<Map<String, Object>> candidates) {
        // Copied into a HashMap so the keys below and in the tests can be added or replaced, which
        // Map.of does not allow.
        Map<String, Object> request = new HashMap<>(Map.of("target_artifactory_url", "http://127.0.0.1:" + target.getPort(),
                "target_username", "admin", "target_password", "secret", "min_checksum_deploy_size", 10,
                "upload_candidates", candidates));
        if (proxyKey != null) {
            // putAll replaces the URL with port 1, so only the named proxy can reach the target.
            request.putAll(Map.of("target_proxy_key", proxyKey, "target_artifactory_url", "http://127.0.0.1:1"));
        }
        return request;
    }

    /** The chunk's outcomes by file name, once syncChunks reports it DONE. */
    private static Map<String, String> awaitOutcomes(HttpResponse<String> uploaded) throws Exception {
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        JsonNode response = Utils.mapper.readTree(uploaded.body());
        assertEquals("source", response.get("node_id").asText());
        JsonNode chunk = null;
        // Polls up to 100 times, 100 ms apart, about ten seconds in all, and stops at the first
        // DONE report.
        for (int i = 0; i < 100 && (chunk == null || !chunk.get("status").asText().equals("DONE")); i++) {
            Thread.sleep(100);
            chunk = Utils.mapper.readTree(plugin("syncChunks", Map.of("awaiting_status_chunks", List.of(response.get("uuid_token").asText())), ADMIN).body())
                    .get("chunks_status").get(0);
        }
        assertEquals("DONE", chunk.get("status").asText());
        Map<String, String> outcomes = new HashMap<>();
        // Each outcome reads as status, code and checksum flag, e.g. "SUCCESS 201 true".
        chunk.get("files").forEach(file -> outcomes.put(file.get("name").asText(),
                file.get("status").asText() + " " + file.get("status_code").asInt() + " " + file.get("checksum_deployed").asBoolean()));
        return outcomes;
    }

    private static Properties meta(String item) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(targetHome.resolve("meta/" + item))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void uploadChunkCopiesTheFilesAndSyncChunksReportsAndForgetsThem() throws Exception {
        HttpResponse<String> uploaded = plugin("uploadChunk", uploadRequest(null, List.of(
                Map.of("repo", "rpms", "path", "pkg", "name", "a b.rpm"), Map.of("repo", "rpms", "path", ".", "name", "b.rpm"),
                Map.of("repo", "rpms", "path", ".", "name", "small.rpm"),
                Map.of("repo", "rpms", "path", "repodata", "name", "repomd.xml"), Map.of("repo", "rpms", "path", "", "name", "empty"),
                Map.of("repo", "rpms", "path", ".", "name", "pkg", "non_empty_dir", true),
                Map.of("repo", "rpms", "path", ".", "name", "missing.rpm"))), ADMIN);
        // "a b.rpm" has 13 bytes, so checksum is tried, finds no copy and falls back; b.rpm
        // succeeds by checksum; repomd.xml is filtered out; "empty" comes with an empty path and
        // is made as a folder; pkg is a non-empty folder; missing.rpm fails with code 0.
        assertEquals(Map.of("a b.rpm", "SUCCESS 201 false", "b.rpm", "SUCCESS 201 true", "small.rpm", "SUCCESS 201 false",
                "repomd.xml", "SKIPPED_METADATA_FILE 0 false", "empty", "SUCCESS 201 false", "pkg", "SKIPPED_NON_EMPTY_DIR 0 false",
                "missing.rpm", "FAIL 0 false"), awaitOutcomes(uploaded));

        assertEquals("rpm a content", Files.readString(targetHome.resolve("repos/rpms/pkg/a b.rpm")));
        // "rpm.name" was dropped by the filter, and the statistics followed the successful upload.
        assertEquals(Map.of("build", "7"), meta("rpms/pkg/a b.rpm.properties"));
        assertEquals(Map.of("downloadCount", "2", "lastDownloaded", "1700000000000", "lastDownloadedBy", "bob"),
                meta("rpms/pkg/a b.rpm.statistics"));
        assertEquals("held by target", Files.readString(targetHome.resolve("repos/rpms/b.rpm")));
        assertTrue(Files.isDirectory(targetHome.resolve("repos/rpms/empty")));
        // No repodata folder exists, since the filtered file was never sent.
        assertFalse(Files.exists(targetHome.resolve("repos/rpms/repodata")));

        String token = Utils.mapper.readTree(uploaded.body()).get("uuid_token").asText();
        // Deleting the token is confirmed; a later poll for it returns no chunks at all.
        JsonNode deleted = Utils.mapper.readTree(plugin("syncChunks", Map.of("chunks_to_delete", List.of(token)), ADMIN).body());
        assertEquals(token, deleted.get("deleted_chunks").get(0).asText());
        JsonNode forgotten = Utils.mapper.readTree(plugin("syncChunks", Map.of("awaiting_status_chunks", List.of(token)), ADMIN).body());
        assertEquals(0, forgotten.get("chunks_status").size());
    }

    @Test
    void anonymousCallsGet403AndWrongCredentials401() throws Exception {
        // Anonymous calls are refused with 403 and bad credentials with 401, before any chunk is
        // made.
        assertEquals(403, plugin("uploadChunk", uploadRequest(null, List.of()), null).statusCode());
        assertEquals(403, plugin("syncChunks", Map.of(), null).statusCode());
        assertEquals(401, plugin("syncChunks", Map.of(), "Basic d3Jvbmc6d3Jvbmc=").statusCode());
    }

    @Test
    void proxyKeyPicksAConfiguredProxyOrAnswersAnErrorNamingIt() throws Exception {
        List<Map<String, Object>> candidates = List.of(Map.of("repo", "rpms", "path", "sub/repodata", "name", "other.xml"));
        Map<String, Object> request = uploadRequest("CORP", candidates);
        // Filtering is turned off so the repodata file deeper in the tree is sent, through the
        // proxy since the URL points at port 1.
        request.put("skip_file_filtering", true);
        assertEquals(Map.of("other.xml", "SUCCESS 201 false"), awaitOutcomes(plugin("uploadChunk", request, ADMIN)));
        assertEquals("other index", Files.readString(targetHome.resolve("repos/rpms/sub/repodata/other.xml")));
        // An unknown proxy key fails the whole request with 500, and the error text names the key
        // in quotes.
        HttpResponse<String> response = plugin("uploadChunk", uploadRequest("nowhere", List.of(Map.of("repo", "rpms", "path", ".", "name", "b.rpm"))), ADMIN);
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("'nowhere'"), response.body());
    }
}
