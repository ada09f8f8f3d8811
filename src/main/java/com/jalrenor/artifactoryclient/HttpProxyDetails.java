package com.jalrenor.artifactoryclient;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The proxy through which the target Artifactory is reached; username and password may be blank.
 */
@Getter
@AllArgsConstructor
public class HttpProxyDetails {
    private final String host;
    private final int port;
    /**
     * The tests pass null for both when the proxy needs no login.
     */
    private final String username;
    private final String password;
}
