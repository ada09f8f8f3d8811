/*
 * Exercises ArtifactoryClient against an in-process ArtifactoryReplacement server that keeps its
 * data in a temporary home. The server stores files under repos/ and their properties and
 * statistics as properties files under meta/. One server and one shared client are started once
 * for all tests, which make calls and then check both status codes and the files written. The
 * properties helper feeds PropertiesHandler through a YumFilter, so the tests expect some keys to
 * be dropped before upload.
 */
package com.jalrenor.artifactoryclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalrenor.filters.YumFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import replacement.ArtifactoryReplacement;

class ArtifactoryClientTest {
    private static final Logger log = LoggerFactory.getLogger(ArtifactoryClientTest.class);
    /**
     * With this filter the tests expect "rpm.name" and "rpm.arch" to be dropped while "build",
     * "os" and "team" are kept.
     */
    private static final PropertyFilter filter = new YumFilter();
    @TempDir
    static Path home;
    static ArtifactoryReplacement target;
    static ArtifactoryClient client;

    @BeforeAll
    static void start() throws IOException {
        // Written before the server starts, so it begins with these admin credentials and this
        // token.
        Files.writeString(home.resolve("settings.properties"), "admin.user=admin\nadmin.password=secret\ntoken=t0ken\n");
        target = new ArtifactoryReplacement(0, home);
        client = client("secret", null, null);
    }

    @AfterAll
    static void stop() throws IOException {
        client.close();
        target.stop();
    }

    private static ArtifactoryClient client(String password, String token, HttpProxyDetails proxy) {
        // With a proxy the URL points at port 1, where nothing listens; a success can then only
        // have gone through the proxy, which is the replacement server itself.
        String url = proxy == null ? "http://127.0.0.1:" + target.getPort() + "/" : "http://127.0.0.1:1";
        return new ArtifactoryClient(url, "admin", password, token, proxy, log);
    }

    private static int status(CloseableHttpResponse response) throws IOException {
        // The response is closed after reading its code, in every test that checks a status.
        try (response) {
            return response.getStatusLine().getStatusCode();
        }
    }

    /**
     * Arguments alternate key, value, key, value; an odd count fails on the missing value.
     * Properties is given as a lambda returning the entries, which is all PropertiesHandler reads.
     */
    private static PropertiesHandler properties(String... keysAndValues) {
        LinkedHashSet<Map.Entry<String, String>> entries = new LinkedHashSet<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            entries.add(Map.entry(keysAndValues[i], keysAndValues[i + 1]));
        }
        return new PropertiesHandler(() -> entries, filter);
    }

    private static Properties meta(String item) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(home.resolve("meta/" + item))) {
            properties.load(reader);
        }
        return properties;
    }

    private static Path held(String item, String content) throws IOException {
        Path file = home.resolve("repos/" + item);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    @Test
    void pingTakesBasicAuthTokenOrProxyAndRefusesWrongCredentials() throws IOException {
        // Accepted: a password, a token with no password, and a password sent through the proxy.
        for (ArtifactoryClient accepted : List.of(client("secret", null, null), client(null, "t0ken", null),
                client("secret", null, new HttpProxyDetails("127.0.0.1", target.getPort(), null, null)))) {
            try (accepted) {
                assertEquals(200, status(accepted.ping()));
            }
        }
        // Refused: a wrong password, and a wrong token even alongside the right password.
        for (ArtifactoryClient refused : List.of(client("wrong", null, null), client("secret", "wrong", null))) {
            try (refused) {
                assertEquals(401, status(refused.ping()));
            }
        }
    }

    @Test
    void uploadFileStoresContentAndKeptProperties() throws IOException {
        byte[] content = "rpm bytes".getBytes();
        // The path is passed already encoded and is stored decoded as "a b". The value "1; =2"
        // holds matrix separators and still arrives whole, because PropertiesHandler encodes it.
        assertEquals(201, status(client.uploadFile("rpms/a%20b/c.rpm", new ByteArrayInputStream(content), content.length,
                properties("rpm.name", "c", "build", "1; =2"), new RequestHeaders())));
        assertEquals("rpm bytes", Files.readString(home.resolve("repos/rpms/a b/c.rpm")));
        // Only "build" remains, since the filter removed "rpm.name" before upload.
        assertEquals(Map.of("build", "1; =2"), meta("rpms/a b/c.rpm.properties"));
    }

    @Test
    void checksumUploadCopiesAHeldFileOrAnswers404() throws Exception {
        Path original = held("rpms/original.rpm", "same bytes");
        // The SHA-1 of the held file's bytes lets the server find a copy; the SHA-256 and MD5 are
        // left empty.
        String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(original)));
        assertEquals(201, status(client.checksumUpload("rpms/copy.rpm", properties("os", "linux"),
                new RequestHeaders().withChecksums(sha1, "", ""))));
        assertEquals("same bytes", Files.readString(home.resolve("repos/rpms/copy.rpm")));
        assertEquals(Map.of("os", "linux"), meta("rpms/copy.rpm.properties"));
        assertEquals(404, status(client.checksumUpload("rpms/missing.rpm", properties(),
                new RequestHeaders().withChecksums("0".repeat(40), "", ""))));
        // A checksum call answered 404 leaves no file behind.
        assertFalse(Files.exists(home.resolve("repos/rpms/missing.rpm")));
    }

    @Test
    void uploadStatsStoresTheStatistics() throws Exception {
        held("rpms/stats.rpm", "x");
        // A name outside Latin-1 checks that the ISO-8859-1 XML from createStatsXml carries such
        // characters through as character references.
        assertEquals(201, status(client.uploadStats("rpms/stats.rpm", 3, 1700000000000L, "josé ユーザ")));
        assertEquals(Map.of("downloadCount", "3", "lastDownloaded", "1700000000000", "lastDownloadedBy", "josé ユーザ"),
                meta("rpms/stats.rpm.statistics"));
    }

    @Test
    void setPropertiesSetsKeptPropertiesOfAHeldItem() throws IOException {
        held("rpms/props.rpm", "x");
        // Setting properties answers 204; "rpm.arch" is dropped by the filter, and a held item is
        // required, else 404.
        assertEquals(204, status(client.setProperties("rpms/props.rpm", properties("rpm.arch", "x86", "team", "å ユ"))));
        assertEquals(Map.of("team", "å ユ"), meta("rpms/props.rpm.properties"));
        assertEquals(404, status(client.setProperties("rpms/none.rpm", properties("team", "a"))));
    }
}
