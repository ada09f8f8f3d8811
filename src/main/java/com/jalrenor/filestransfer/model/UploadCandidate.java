package com.jalrenor.filestransfer.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.jalrenor.model.RepoPathName;

/**
 * The {@code UploadCandidate} class represents a candidate file to upload to the target repository. This is part of the {@link UploadRequest}.
 */
public class UploadCandidate {
    /**
     * The repository, path and name of the source file.
     */
    @JsonUnwrapped
    private RepoPathName repoPathName;

    /**
     * True if the candidate specified by {@link RepoPathName} is a non-empty directory.
     */
    @JsonProperty("non_empty_dir")
    private boolean nonEmptyDir;

    /**
     * Default constructor for deserialization of the Json request.
     */
    public UploadCandidate() {
    }

    /**
     * Constructor that is used to create a new instance of {@link UploadCandidate}.
     * @param repo The source file repository name.
     * @param path The source file path.
     * @param name The source file name.
     * @param nonEmptyDir True if the candidate specified by {@link RepoPathName} is a non-empty directory.
     */
    public UploadCandidate(String repo, String path, String name, boolean nonEmptyDir) {
        this.repoPathName = new RepoPathName(repo, path, name);
        this.nonEmptyDir = nonEmptyDir;
    }

    /**
     * Constructor that is used to create a new instance of {@link UploadCandidate}.
     * @param repo The source file repository name.
     * @param path The source file path.
     * @param name The source file name.
     */
    public UploadCandidate(String repo, String path, String name) {
        // Candidates built without the flag are treated as non-directories (false).
        this(repo, path, name, false);
    }

    public void setRepoPathName(RepoPathName repoPathName) {
        this.repoPathName = repoPathName;
    }

    @JsonProperty("non_empty_dir")
    public void setNonEmptyDir(boolean nonEmptyDir) {
        this.nonEmptyDir = nonEmptyDir;
    }

    public RepoPathName getRepoPathName() {
        return repoPathName;
    }

    /**
     * False when non_empty_dir is absent from the JSON, since it is a primitive boolean.
     */
    public boolean isNonEmptyDir() {
        return nonEmptyDir;
    }
}
