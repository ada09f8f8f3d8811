// Stand-in for the Artifactory server's plug-in API (called members only); the host is stubs/replacement.
package org.artifactory.api.context;

/** The context of the server that runs the current request, set by the host. */
public class ContextHelper {
    private static final ThreadLocal<ArtifactoryContext> context = new ThreadLocal<>();

    public static ArtifactoryContext get() {
        return context.get();
    }

    public static void set(ArtifactoryContext artifactoryContext) {
        context.set(artifactoryContext);
    }
}
