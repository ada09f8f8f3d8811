/*
 * Names a source item by repository, parent folder path and item name, read from the JSON keys
 * repo, path and name. The path is relative to the repository and may be "." or empty for items at
 * the root, which UploadTask turns into the bare name. The no-argument constructor and setters let
 * Jackson fill it.
 */
package com.jalrenor.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The {@code RepoPathName} class names an item by its repository, its folder path and its name.
 */
public class RepoPathName {
    @JsonProperty("repo")
    private String repo;

    @JsonProperty("path")
    private String path;

    @JsonProperty("name")
    private String name;

    public RepoPathName(String repo, String path, String name) {
        this.repo = repo;
        this.path = path;
        this.name = name;
    }

    public RepoPathName() {
    }

    public String getRepo() {
        return repo;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("repo")
    public void setRepo(String repo) {
        this.repo = repo;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.path = path;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }
}
