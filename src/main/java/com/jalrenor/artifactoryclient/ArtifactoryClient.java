/*
 * Wraps one pooled Apache HttpClient that sends requests to a single remote Artifactory base URL.
 * The constructor sets timeouts, proxy routing and authentication once: either basic credentials
 * for any host or an access token stored in the shared HttpClientContext, plus proxy credentials
 * scoped to the proxy. Each public call builds a request with a path relative to the base, and the
 * private execute step prefixes the base URL and runs it with that one context. Callers own each
 * returned response and must close it, and closing the client shuts down the pool.
 */
package com.jalrenor.artifactoryclient;

import com.jalrenor.model.AuthenticatedRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;

/**
 * HTTP client for all API calls to target Artifactory.
 */
public class ArtifactoryClient implements AutoCloseable {
    public static final String ORIGINAL_HOST_CONTEXT_PARAM = "original.host.context.param";
    private static final String PROPERTIES_ENDPOINT = "api/metadata/";
    private static final String STATISTICS_ENDPOINT = ":statistics";
    static final String PING_ENDPOINT = "api/system/ping";
    /**
     * Owned by this client: it is passed to the builder and closed in close(), so pooled
     * connections last as long as the client.
     */
    private final PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
    /**
     * By default a socket may stay silent for 10 minutes, while connecting and waiting for a
     * pooled connection are each limited to 5 minutes.
     */
    public static final int DEFAULT_SOCKET_TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(10);
    public static final int TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(5);
    /**
     * One context is reused for every request, so the credentials provider and user token set in
     * the constructor apply to all calls.
     */
    private final HttpClientContext clientContext = HttpClientContext.create();
    private final CloseableHttpClient httpClient;
    private final int socketTimeoutMillis;
    private final String artifactoryUrl;
    private final Logger logger;

    /**
     * A trailing slash is stripped from the base URL because execute always inserts one before the
     * path. Authentication is attached through the context after the client is built. A blank
     * access token selects basic auth; otherwise the username and password are not used.
     */
    public ArtifactoryClient(String artifactoryUrl, String username, String password, String accessToken, HttpProxyDetails proxy, Logger logger, int socketTimeoutMillis) {
        this.socketTimeoutMillis = socketTimeoutMillis;
        this.artifactoryUrl = StringUtils.removeEnd(artifactoryUrl, "/");
        this.logger = logger;
        this.httpClient = createHttpClient(proxy);

        CredentialsProvider basicCredentialsProvider = createCredentialsProvider(proxy);
        if (com.jalrenor.Utils.isBlank(accessToken)) {
            // Basic auth
            logger.debug("Using basic auth");
            // These credentials apply to every target host and port.
            basicCredentialsProvider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
        } else {
            // Access token auth
            logger.debug("Using access token");
            // With a token, the credentials provider holds only the proxy credentials, if any, and
            // the token is kept as the context's user token.
            clientContext.setUserToken(accessToken);
        }
        clientContext.setCredentialsProvider(basicCredentialsProvider);
    }

    public ArtifactoryClient(String artifactoryUrl, String username, String password, String accessToken, HttpProxyDetails proxy, Logger logger) {
        this(artifactoryUrl, username, password, accessToken, proxy, logger, DEFAULT_SOCKET_TIMEOUT_MILLIS);
    }

    /**
     * Uses the default 10-minute socket timeout, with the target URL and credentials taken from
     * the request.
     */
    public ArtifactoryClient(AuthenticatedRequest request, HttpProxyDetails proxy, Logger logger) {
        this(request.getTargetArtifactoryUrl(), request.getTargetUsername(), request.getTargetPassword(), request.getTargetToken(), proxy, logger);
    }

    /**
     * @param proxy - Http proxy to access Artifactory behind it.
     * @return A new credentials store. Authentication strategies to the repository server and proxy server are separate.
     */
    private CredentialsProvider createCredentialsProvider(HttpProxyDetails proxy) {
        BasicCredentialsProvider basicCredentialsProvider = new BasicCredentialsProvider();
        // Proxy credentials are scoped to the proxy's host and port only. A proxy with a blank
        // username gets no entry.
        if (proxy != null && !com.jalrenor.Utils.isBlank(proxy.getUsername())) {
            basicCredentialsProvider.setCredentials(new AuthScope(proxy.getHost(), proxy.getPort()),
                    new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword()));
        }
        return basicCredentialsProvider;
    }

    /**
     * Create HttpClient with interceptor and connection pool.
     *
     * @param proxy - Http proxy to access Artifactory behind it.
     * @return The HttpClient instance.
     */
    private CloseableHttpClient createHttpClient(HttpProxyDetails proxy) {
        RequestConfig.Builder defaultRequestConfig = RequestConfig.custom()
                .setSocketTimeout(socketTimeoutMillis)
                .setConnectTimeout(TIMEOUT_MILLIS)
                .setConnectionRequestTimeout(TIMEOUT_MILLIS);

        if (proxy != null) {
            // The scheme is chosen from the port: 443 gives https and any other port gives http,
            // so port 8080 yields an http proxy.
            HttpHost httpHostProxy = new HttpHost(proxy.getHost(), proxy.getPort(), proxy.getPort() == 443 ? "https" : "http");
            defaultRequestConfig.setProxy(httpHostProxy);
        }

        // PreemptiveAuth is registered as the first request interceptor.
        return HttpClientBuilder
                .create()
                .setConnectionManager(connectionManager)
                .addInterceptorFirst(new PreemptiveAuth())
                .setDefaultRequestConfig(defaultRequestConfig.build())
                .build();
    }

    /**
     * Pings the Artifactory server.
     *
     * @return The ping response.
     */
    public CloseableHttpResponse ping() throws IOException {
        return execute(new HttpGet(PING_ENDPOINT));
    }

    public CloseableHttpResponse uploadFile(String targetPath, InputStream content, long size, PropertiesHandler properties, RequestHeaders headers) throws IOException {
        // Properties are appended to the target path as matrix parameters, and the stream is sent
        // with the given size as its declared length.
        HttpPut uploadRequest = new HttpPut(targetPath+properties.getMatrixParamsString());
        headers.addHeadersToRequest(uploadRequest);
        uploadRequest.setEntity(new InputStreamEntity(content, size));
        return execute(uploadRequest);
    }

    public CloseableHttpResponse checksumUpload(String targetPath, PropertiesHandler properties, RequestHeaders headers) throws IOException {
        // Sends the PUT with no body, relying on checksum-deploy headers set on a new
        // RequestHeaders built from the caller's headers.
        HttpPut uploadRequest = new HttpPut(targetPath+properties.getMatrixParamsString());
        RequestHeaders checksumDeployHeaders = new RequestHeaders(headers);
        checksumDeployHeaders.withChecksumDeploy().addHeadersToRequest(uploadRequest);
        return execute(uploadRequest);
    }

    public CloseableHttpResponse uploadStats(String targetPath, long downloadCount, long lastDownloaded, String lastDownloadedBy) throws ParserConfigurationException, TransformerException, IOException {
        // Statistics go to the item path with ':statistics' appended. The body comes from this
        // package's own Utils class, not from com.jalrenor.Utils.
        HttpPut request = new HttpPut(targetPath + STATISTICS_ENDPOINT);
        request.setEntity(new StringEntity(Utils.createStatsXml(downloadCount, lastDownloaded, lastDownloadedBy)));
        new RequestHeaders().addHeadersToRequest(request);
        return execute(request);
    }

    public CloseableHttpResponse setProperties(String targetPath, PropertiesHandler properties) throws IOException {
        // PATCH goes to api/metadata/ followed by the item path, and the body is the properties
        // map written as UTF-8 JSON by the shared mapper.
        HttpPatch request = new HttpPatch(PROPERTIES_ENDPOINT  +targetPath);
        UpdateItemPropertiesBody body = new UpdateItemPropertiesBody(properties.getPropertiesMap());
        request.setEntity(new StringEntity(com.jalrenor.Utils.mapper.writeValueAsString(body), "UTF-8"));
        new RequestHeaders().withContentType("application/json").addHeadersToRequest(request);
        return execute(request);
    }

    /**
     * Paths are relative to the base URL, and a missing leading slash is added. For example, base
     * 'x/artifactory' and 'api/system/ping' give 'x/artifactory/api/system/ping'. Every request
     * also asks for Keep-Alive so that pooled connections can be reused.
     */
    private CloseableHttpResponse execute(HttpRequestBase request) throws IOException {
        request.setHeader("Connection", "Keep-Alive");
        String url = request.getURI().toString();
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        request.setURI(URI.create(artifactoryUrl + url));
        logger.debug(String.valueOf(request));
        return httpClient.execute(request, clientContext);
    }

    /**
     * Shuts down the connection pool first and then the client, so responses still open should be
     * closed before calling this.
     */
    @Override
    public void close() throws IOException {
        connectionManager.close();
        httpClient.close();
    }
}
