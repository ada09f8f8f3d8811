/*
 * Static helpers used across the transfer code, with no state apart from one shared Jackson
 * mapper. They check that the caller is logged in, read server and repository details from the
 * running Artifactory context, encode URL parts, and record each file's upload outcome in a
 * ChunkStatus response. The proxy helper finds a request's proxy key among the central
 * configuration's proxies and decrypts the stored password, so the resulting HttpProxyDetails can
 * be handed to an HTTP client.
 */
package com.jalrenor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrenor.artifactoryclient.HttpProxyDetails;
import com.jalrenor.filestransfer.UploadTask;
import com.jalrenor.filestransfer.model.ChunkStatus;
import com.jalrenor.filestransfer.model.UploadCandidate;
import com.jalrenor.filestransfer.model.UploadRequest;
import com.jalrenor.filestransfer.model.UploadedFileStatus;
import com.jalrenor.model.AuthenticatedRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.artifactory.api.context.ArtifactoryContext;
import org.artifactory.api.context.ContextHelper;
import org.artifactory.api.repo.exception.ItemNotFoundRuntimeException;
import org.artifactory.common.crypto.CryptoHelper;
import org.artifactory.descriptor.config.CentralConfigDescriptor;
import org.artifactory.descriptor.repo.ProxyDescriptor;
import org.artifactory.exception.CancelException;
import org.artifactory.repo.RepoPath;
import org.artifactory.repo.RepoPathFactory;
import org.artifactory.repo.Repositories;
import org.artifactory.repo.RepositoryConfiguration;
import org.artifactory.security.Security;
import org.slf4j.Logger;

public class Utils {

    public static final String BUILD_INFO_TYPE = "buildinfo";
    /**
     * Shared by all callers: reading JSON ignores fields the target class lacks instead of
     * failing, and writing leaves out null-valued fields.
     */
    public static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    /**
     * Throws a CancelException with HTTP 403 when no user is logged in and returns normally
     * otherwise, so callers run it before doing any work.
     */
    public static void assertAuthenticated(Security security, Logger log) throws CancelException {
        if (!security.isAuthenticated()) {
            log.error("An authenticated user is required");
            throw new CancelException("An authenticated user is required", HttpStatus.SC_FORBIDDEN);
        }
    }

    public static String getNodeId() {
        return ContextHelper.get().getServerId();
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into '+' and a literal '+' into '%2B', so
     * replacing '+' afterwards gives path-style encoding. For example, 'a b+c' encodes to
     * 'a+b%2Bc' and then to 'a%20b%2Bc'.
     */
    public static String encodeUrl(String url) throws UnsupportedEncodingException {
        return URLEncoder.encode(url, StandardCharsets.UTF_8.name()).replace("+", "%20");
    }

    public static RepoPath createRepoPath(String repoKey, String pathInRepo) throws ItemNotFoundRuntimeException {
        return RepoPathFactory.create(repoKey, pathInRepo);
    }

    /**
     * Only the first upload candidate's repository is looked up, so the list must hold at least
     * one candidate or get(0) throws. Every candidate is treated as using that repository, and an
     * unknown repository key yields an empty string rather than null.
     */
    public static String getRepositoryPackageType(UploadRequest uploadRequest, Repositories repositories, Logger log) {
        String repoKey = uploadRequest.getUploadCandidates().get(0).getRepoPathName().getRepo();
        RepositoryConfiguration repositoryConfiguration = repositories.getRepositoryConfiguration(repoKey);
        if (repositoryConfiguration != null) {
            String packageType = repositoryConfiguration.getPackageType();
            log.debug("Repository package type: " + packageType);
            return packageType;
        } else {
            log.warn(String.format("Repository '%s' does not exist in Artifactory", repoKey));
            return "";
        }
    }

    /**
     * True for null, empty and whitespace-only strings, because trim removes the whitespace before
     * the emptiness check.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Returns true on the first exact, case-sensitive match, and false when no candidates are
     * given. The str argument must not be null, since equals is called on it.
     */
    public static boolean equalsAnyOf(String str, String... candidates) {
        for (String candidate : candidates) {
            if (str.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records an outcome whose code and reason come from the caller rather than from an HTTP
     * response, keyed by the candidate's repo path.
     */
    public static void addResponse(ChunkStatus response, UploadCandidate uploadCandidate, int errorCode, UploadedFileStatus.Status status, String reason) {
        UploadedFileStatus uploadedFileStatus = new UploadedFileStatus(uploadCandidate.getRepoPathName());
        uploadedFileStatus.setStatus(errorCode, status, reason);
        response.addFileStatus(uploadedFileStatus);
    }

    /**
     * Copies a finished REST call into the chunk's response: the file size, whether a checksum
     * deploy was done, and the HTTP status code and reason phrase.
     */
    public static void addResponse(ChunkStatus response, UploadCandidate uploadCandidate, UploadedFileStatus.Status status, UploadTask.RestRequestResult uploadResult) {
        UploadedFileStatus uploadedFileStatus = new UploadedFileStatus(uploadCandidate.getRepoPathName());
        uploadedFileStatus.setSizeBytes(uploadResult.getFileSize());
        uploadedFileStatus.setChecksumDeployed(uploadResult.isChecksumDeployed());
        uploadedFileStatus.setStatus(uploadResult.getStatusLine().getStatusCode(), status, uploadResult.getStatusLine().getReasonPhrase());
        response.addFileStatus(uploadedFileStatus);
    }

    /**
     * Items a and b become "a", "b". An empty stream yields just "", because joining still adds
     * the prefix and the suffix.
     */
    public static Collector<CharSequence, ?, String> listToStringCollector() {
        return Collectors.joining("\", \"", "\"", "\"");
    }

    /**
     * Creates connection details from the proxy key.
     *
     * @param authenticatedRequest - request details
     * @return The proxy details, or null if wasn't configured.
     * @throws IOException In case of no proxy found with the configured key.
     */
    public static HttpProxyDetails createHttpProxyDetails(AuthenticatedRequest authenticatedRequest, Logger log)
            throws IOException, ReflectiveOperationException {
        // A blank proxy key means a direct connection, signalled by null rather than by an
        // exception.
        if (isBlank(authenticatedRequest.getTargetProxyKey())) {
            return null;
        }

        ProxyDescriptor selectedProxy = null;
        ArtifactoryContext context = ContextHelper.get();
        List<ProxyDescriptor> proxies = ((CentralConfigDescriptor) context.getCentralConfig().getDescriptor()).getProxies();
        // Keys match case-insensitively and the first match wins. An unknown key raises an
        // IOException instead of falling back to no proxy.
        for (ProxyDescriptor proxy : proxies) {
            if (StringUtils.equalsIgnoreCase(proxy.getKey(), authenticatedRequest.getTargetProxyKey())) {
                selectedProxy = proxy;
                break;
            }
        }
        if (selectedProxy == null) {
            throw new IOException("Couldn't find proxy with key '" + authenticatedRequest.getTargetProxyKey() + "' in the source Artifactory server. Please make sure to configure it at 'Proxies | Configuration | Proxy Configuration' in the Administration UI.");
        }
        log.info("Using proxy: " + selectedProxy.getHost() + ":" + selectedProxy.getPort());
        // The stored proxy password goes through decryption before it reaches the HTTP client.
        String proxyPassword = decryptPasswordIfNeeded(context, selectedProxy.getPassword());
        return new HttpProxyDetails(selectedProxy.getHost(), selectedProxy.getPort(), selectedProxy.getUsername(), proxyPassword);
    }

    /**
     * The direct call to CryptoHelper is linked at run time, so a missing signature shows up as a
     * NoSuchMethodError here, not as a compile error.
     */
    private static String decryptPasswordIfNeeded(ArtifactoryContext context, String password) throws ReflectiveOperationException {
        try {
            return CryptoHelper.decryptIfNeeded(context.getArtifactoryHome(), password);
        } catch (NoSuchMethodError error) {
            // The compiled signature is missing in this Artifactory version, call decryptIfNeeded using reflection.
            for (Method method : CryptoHelper.class.getMethods()) {
                // The first public method with this name is used, whatever its parameter list, and
                // it is invoked statically with the home object and the password.
                // getArtifactoryHome is called by reflection as well, so its return type is not
                // bound at compile time.
                if (StringUtils.equals(method.getName(), "decryptIfNeeded")) {
                    Method getArtifactoryHome = ArtifactoryContext.class.getMethod("getArtifactoryHome");
                    Object artifactoryHome = getArtifactoryHome.invoke(context);
                    return (String) method.invoke(null, artifactoryHome, password);
                }
            }
            // Reached only when CryptoHelper has no public method of that name; the checked
            // exception propagates to the caller of createHttpProxyDetails.
            throw new NoSuchMethodException("The password decryption method does not exist in CryptoHelper class. This can be due to an incompatible Artifactory server version.");
        }
    }

}
