/*
 * Collects header names and values in insertion order and copies them onto a request. The
 * with-methods change this instance and return it, so calls chain. The copy constructor takes its
 * own map, so one set of headers can be extended without changing the other.
 */
package com.jalrenor.artifactoryclient;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * The headers of a request to the target Artifactory, set on the request by {@link #addHeadersToRequest}.
 */
public class RequestHeaders {
    private final Map<String, String> headers;

    public RequestHeaders() {
        headers = new LinkedHashMap<>();
    }

    public RequestHeaders(RequestHeaders other) {
        headers = new LinkedHashMap<>(other.headers);
    }

    public RequestHeaders withChecksumDeploy() {
        headers.put("X-Checksum-Deploy", "true");
        return this;
    }

    public RequestHeaders withContentType(String contentType) {
        headers.put("Content-Type", contentType);
        return this;
    }

    /**
     * All three checksums are stored together, so a second call replaces the three earlier values.
     */
    public RequestHeaders withChecksums(String sha1, String sha256, String md5) {
        headers.put("X-Checksum-Sha1", sha1);
        headers.put("X-Checksum-Sha256", sha256);
        headers.put("X-Checksum", md5);
        return this;
    }

    public void addHeadersToRequest(HttpRequestBase request) {
        // setHeader replaces a header of the same name already on the request, so these values win
        // over earlier ones.
        headers.forEach(request::setHeader);
    }
}
