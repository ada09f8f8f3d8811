/*
 * Authenticates each outgoing request before the server asks for it. A user token in the HTTP
 * context wins: it is sent as a bearer Authorization header and no credentials are looked up.
 * Otherwise, when no scheme is chosen yet for the target, the credentials provider is asked for
 * credentials matching the target's host and port. A basic scheme is then installed in the target
 * auth state, so the first request already carries basic credentials.
 */
package com.jalrenor.artifactoryclient;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

/**
 * Authenticates the first request instead of waiting for a 401: with the context's user token as a
 * bearer token, else with the basic credentials held for the target host.
 */
public class PreemptiveAuth implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) {
        // adapt gives typed access to the same attributes of the generic context, so the getters
        // below read what the client stored there.
        HttpClientContext clientContext = HttpClientContext.adapt(context);
        Object accessToken = clientContext.getUserToken();
        if (accessToken != null) {
            request.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + accessToken);
            return;
        }
        AuthState authState = clientContext.getTargetAuthState();
        HttpHost targetHost = clientContext.getTargetHost();
        // A scheme already in place is left alone so it is not replaced. Without a target host
        // there is no host and port to build the scope from.
        if (authState.getAuthScheme() == null && targetHost != null) {
            Credentials credentials = clientContext.getCredentialsProvider()
                    .getCredentials(new AuthScope(targetHost.getHostName(), targetHost.getPort()));
            if (credentials != null) {
                // Only the auth state is updated here; no header is written by this branch.
                authState.update(new BasicScheme(), credentials);
            }
        }
    }
}
