// Working replacement of an Artifactory server, for this project's runs and tests (not the product):
// it serves the REST calls that ArtifactoryClient makes on a target server.
package replacement;

import com.jalrenor.Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

/**
 * An Artifactory server on loopback. Its home folder holds settings.properties (admin.user,
 * admin.password, token, server.id, repo.KEY=package type, proxy.KEY=host:port[:user:password]),
 * the repositories' files under repos/, and each item's properties and statistics as plain text
 * under meta/ (repo/path.properties, repo/path.statistics).
 */
public class ArtifactoryReplacement implements HttpHandler {
    private static final String[] STATISTICS = {"downloadCount", "lastDownloaded", "lastDownloadedBy"};
    private final Path repos;
    private final Path meta;
    private final Properties settings;
    private final HttpServer server;

    public ArtifactoryReplacement(int port, Path home) throws IOException {
        repos = Files.createDirectories(home.resolve("repos"));
        meta = home.resolve("meta");
        settings = load(home.resolve("settings.properties"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Arguments: the port and the home folder. */
    public static void main(String[] args) throws IOException {
        ArtifactoryReplacement replacement = new ArtifactoryReplacement(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Listening on http://127.0.0.1:" + replacement.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().substring(1);
            String method = exchange.getRequestMethod();
            if (!isAdmin(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "Unauthorized");
            } else if (method.equals("GET") && path.equals("api/system/ping")) {
                reply(exchange, 200, "OK");
            } else if (method.equals("PATCH") && path.startsWith("api/metadata/")) {
                reply(exchange, setProperties(decode(path.substring("api/metadata/".length())), exchange.getRequestBody()), "");
            } else if (method.equals("PUT") && path.endsWith(":statistics")) {
                reply(exchange, setStatistics(decode(StringUtils.removeEnd(path, ":statistics")), exchange.getRequestBody()), "");
            } else if (method.equals("PUT")) {
                reply(exchange, deploy(path, exchange.getRequestHeaders(), exchange.getRequestBody()), "");
            } else {
                reply(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private boolean isAdmin(String authorization) {
        String credentials = settings.getProperty("admin.user", "admin") + ":" + settings.getProperty("admin.password", "password");
        String token = settings.getProperty("token");
        return ("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))).equals(authorization)
                || token != null && ("Bearer " + token).equals(authorization);
    }

    /**
     * Stores the body, or with checksum deploy a copy of a held file of that SHA-1, under
     * repo/path with the matrix params as its properties; a path ending in '/' makes a folder.
     */
    private int deploy(String rawPath, Headers headers, InputStream body) throws IOException {
        String[] parts = rawPath.split(";");
        String item = decode(parts[0]);
        Path file = repos.resolve(item);
        if (item.endsWith("/")) {
            Files.createDirectories(file);
        } else if ("true".equals(headers.getFirst("X-Checksum-Deploy"))) {
            Path held = findBySha1(headers.getFirst("X-Checksum-Sha1"));
            if (held == null) {
                return 404;
            }
            Files.createDirectories(file.getParent());
            Files.copy(held, file, StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.createDirectories(file.getParent());
            Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
        }
        Properties properties = new Properties();
        for (int i = 1; i < parts.length; i++) {
            String[] property = parts[i].split("=", 2);
            properties.merge(decode(property[0]), property.length > 1 ? decode(property[1]) : "", (first, second) -> first + "," + second);
        }
        save(metaFile(item, ".properties"), properties);
        return 201;
    }

    private int setStatistics(String item, InputStream body) throws Exception {
        if (!Files.exists(repos.resolve(item))) {
            return 404;
        }
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body);
        Properties statistics = new Properties();
        for (String name : STATISTICS) {
            statistics.setProperty(name, xml.getElementsByTagName(name).item(0).getTextContent());
        }
        save(metaFile(item, ".statistics"), statistics);
        return 201;
    }

    private int setProperties(String item, InputStream body) throws IOException {
        if (!Files.exists(repos.resolve(item))) {
            return 404;
        }
        Properties properties = load(metaFile(item, ".properties"));
        Utils.mapper.readTree(body).path("props").properties()
                .forEach(property -> properties.setProperty(property.getKey(), property.getValue().asText()));
        save(metaFile(item, ".properties"), properties);
        return 204;
    }

    private Path findBySha1(String sha1) throws IOException {
        try (Stream<Path> files = Files.walk(repos)) {
            return files.filter(Files::isRegularFile).filter(file -> checksum(file, "SHA-1").equals(sha1)).findFirst().orElse(null);
        }
    }

    private Path metaFile(String item, String suffix) {
        return meta.resolve(StringUtils.strip(item, "/") + suffix);
    }

    private static String checksum(Path file, String algorithm) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private static void save(Path file, Properties properties) throws IOException {
        Files.createDirectories(file.getParent());
        try (Writer writer = Files.newBufferedWriter(file)) {
            properties.store(writer, null);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
