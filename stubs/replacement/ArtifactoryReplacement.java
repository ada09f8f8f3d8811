// Working replacement of an Artifactory server, for this project's runs and tests (not the product):
// it serves the REST calls that ArtifactoryClient makes on a target server, and hosts the plug-in
// as a source server would, through the stand-ins of the plug-in API.
package replacement;

import com.jalrenor.Utils;
import com.jalrenor.filestransfer.FilesTransfer;
import com.jalrenor.filestransfer.model.SyncChunks;
import com.jalrenor.filestransfer.model.UploadRequest;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.artifactory.api.config.CentralConfigService;
import org.artifactory.api.context.ArtifactoryContext;
import org.artifactory.api.context.ContextHelper;
import org.artifactory.api.repo.exception.ItemNotFoundRuntimeException;
import org.artifactory.common.ArtifactoryHome;
import org.artifactory.descriptor.repo.ProxyDescriptor;
import org.artifactory.exception.CancelException;
import org.artifactory.fs.FileInfo;
import org.artifactory.fs.ItemInfo;
import org.artifactory.fs.StatsInfo;
import org.artifactory.repo.RepoPath;
import org.artifactory.repo.Repositories;
import org.artifactory.repo.RepositoryConfiguration;
import org.artifactory.resource.ResourceStreamHandle;
import org.artifactory.security.Security;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * An Artifactory server on loopback. Its home folder holds settings.properties (admin.user,
 * admin.password, token, server.id, repo.KEY=package type, proxy.KEY=host:port[:user:password]),
 * the repositories' files under repos/, and each item's properties and statistics as plain text
 * under meta/ (repo/path.properties, repo/path.statistics). As the plug-in's host it answers
 * POST api/plugins/execute/uploadChunk and syncChunks, where a call without credentials is anonymous.
 */
public class ArtifactoryReplacement implements HttpHandler, Repositories, Security, ArtifactoryContext {
    private static final String[] STATISTICS = {"downloadCount", "lastDownloaded", "lastDownloadedBy"};
    private static final String PLUGINS = "api/plugins/execute/";
    private final ThreadLocal<Boolean> authenticated = new ThreadLocal<>();
    private final FilesTransfer filesTransfer = new FilesTransfer(this, this, LoggerFactory.getLogger(FilesTransfer.class));
    private final Path repos;
    private final Path meta;
    private final Properties settings;
    private final HttpServer server;

    public ArtifactoryReplacement(int port, Path home) throws IOException {
        repos = Files.createDirectories(home.resolve("repos"));
        meta = home.resolve("meta");
        settings = load(home.resolve("settings.properties"));
        // Binds only the loopback address, so unlike an Artifactory server it cannot be reached
        // from other hosts. Port 0 picks a free port, which getPort reads back.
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
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            authenticated.set(authorization != null);
            ContextHelper.set(this);
            // Artifactory checks any user's credentials and its anonymous-access setting. Here
            // only the exact admin Basic header or the configured Bearer token pass, and any other
            // header gives 401. A call without a header reaches only the plug-in paths.
            if (authorization == null ? !path.startsWith(PLUGINS) : !isAdmin(authorization)) {
                reply(exchange, 401, "Unauthorized");
            } else if (method.equals("POST") && path.equals(PLUGINS + "uploadChunk")) {
                reply(exchange, 200, Utils.mapper.writeValueAsString(filesTransfer.uploadChunk(Utils.mapper.readValue(exchange.getRequestBody(), UploadRequest.class))));
            } else if (method.equals("POST") && path.equals(PLUGINS + "syncChunks")) {
                reply(exchange, 200, Utils.mapper.writeValueAsString(filesTransfer.syncChunks(Utils.mapper.readValue(exchange.getRequestBody(), SyncChunks.class))));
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
        } catch (CancelException e) {
            reply(exchange, e.getErrorCode(), e.getMessage());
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
            // Repeated keys are joined into one value, so ";os=linux;os=mac" stores os=linux,mac.
            // getProperties then hands back one entry per key, whereas the API's Properties has
            // one entry per key and value.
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

    @Override
    public boolean isAuthenticated() {
        return authenticated.get();
    }

    @Override
    public String getServerId() {
        return settings.getProperty("server.id", "artifactory");
    }

    @Override
    public CentralConfigService getCentralConfig() {
        return () -> this::getProxies;
    }

    private List<ProxyDescriptor> getProxies() {
        List<ProxyDescriptor> proxies = new ArrayList<>();
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("proxy.")) {
                String[] proxy = settings.getProperty(name).split(":", 4);
                proxies.add(new ProxyDescriptor(name.substring("proxy.".length()), proxy[0], Integer.parseInt(proxy[1]),
                        proxy.length > 2 ? proxy[2] : null, proxy.length > 3 ? proxy[3] : null));
            }
        }
        return proxies;
    }

    @Override
    public ArtifactoryHome getArtifactoryHome() {
        // Returns a fresh, empty home on each call rather than the server's home folder. The
        // CryptoHelper stub never reads it.
        return new ArtifactoryHome();
    }

    @Override
    public RepositoryConfiguration getRepositoryConfiguration(String repoKey) {
        String packageType = settings.getProperty("repo." + repoKey);
        return packageType == null ? null : () -> packageType;
    }

    @Override
    public ItemInfo getItemInfo(RepoPath repoPath) {
        // Folders come back as this FileInfo with isFolder true, where a real server gives a
        // folder item without file sizes or checksums.
        return getFileInfo(repoPath);
    }

    @Override
    public FileInfo getFileInfo(RepoPath repoPath) {
        Path file = repos.resolve(item(repoPath));
        if (!Files.exists(file)) {
            throw new ItemNotFoundRuntimeException("Item not found: " + item(repoPath));
        }
        return new FileInfo() {
            public boolean isFolder() {
                return Files.isDirectory(file);
            }

            public long getSize() {
                return file.toFile().length();
            }

            // Reads and hashes the whole file on every call, whereas the server hands back the
            // checksums it stored at deploy.
            public String getSha1() {
                return checksum(file, "SHA-1");
            }

            public String getSha2() {
                return checksum(file, "SHA-256");
            }

            public String getMd5() {
                return checksum(file, "MD5");
            }
        };
    }

    @Override
    public ResourceStreamHandle getContent(RepoPath repoPath) {
        try {
            InputStream content = Files.newInputStream(repos.resolve(item(repoPath)));
            return new ResourceStreamHandle() {
                public InputStream getInputStream() {
                    return content;
                }

                public void close() {
                    try {
                        content.close();
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public org.artifactory.md.Properties getProperties(RepoPath repoPath) {
        Properties properties = load(metaFile(item(repoPath), ".properties"));
        return () -> properties.stringPropertyNames().stream()
                .map(key -> Map.entry(key, properties.getProperty(key))).collect(Collectors.toSet());
    }

    @Override
    public StatsInfo getStats(RepoPath repoPath) {
        Properties statistics = load(metaFile(item(repoPath), ".statistics"));
        return statistics.isEmpty() ? null : new StatsInfo() {
            public long getDownloadCount() {
                return Long.parseLong(statistics.getProperty("downloadCount"));
            }

            public long getLastDownloaded() {
                return Long.parseLong(statistics.getProperty("lastDownloaded"));
            }

            public String getLastDownloadedBy() {
                return statistics.getProperty("lastDownloadedBy");
            }
        };
    }

    private static String item(RepoPath repoPath) {
        return repoPath.getRepoKey() + "/" + repoPath.getPath();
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

    private static Properties load(Path file) {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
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
