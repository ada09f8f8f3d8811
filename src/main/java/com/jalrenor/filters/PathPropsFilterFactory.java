/*
 * Maps a package type name to a new filter instance. The name is upper-cased and compared with the
 * FilterPackageType constant names, and unknown names get an EmptyFilter that excludes nothing.
 * Several types share one filter class: P2, IVY, SBT, MAVEN and GRADLE all get MavenFilter, and
 * RPM gets YumFilter.
 */
package com.jalrenor.filters;

import java.util.Locale;
import java.util.stream.Stream;

/**
 * The Path Filters Factory class, used to create filter instances according to the current package type.
 */
public class PathPropsFilterFactory {
    /**
     * Constant names must equal the upper-cased package type strings exactly; a type missing here
     * falls through to EmptyFilter even if a filter class exists for it.
     */
    private enum FilterPackageType {
        GO,
        P2,
        IVY,
        SBT,
        MAVEN,
        GRADLE,
        NPM,
        PUB,
        RPM,
        CHEF,
        GEMS,
        HELM,
        OPKG,
        PYPI,
        BOWER,
        CARGO,
        CONAN,
        CONDA,
        NUGET,
        SWIFT,
        ALPINE,
        DEBIAN,
        DOCKER,
        PUPPET,
        COMPOSER,
        COCOAPODS,
        TERRAFORM
    }

    /**
     * Returns the filter instance determined by filterPackageType
     *
     * @param packageTypeStr as string
     * @return filter (pkgFilter - single object) - supports all filtering types (files & metadata)
     */
    public static PathPropsFilter fromString(String packageTypeStr) {
        // packageTypeStr must not be null. Matching is case-insensitive, so "docker" and "Docker"
        // both select DOCKER, whatever the default locale.
        String packageTypeUpper = packageTypeStr.toUpperCase(Locale.ROOT);
        // Enum.valueOf throws IllegalArgumentException for unknown names, so membership is checked
        // first; for example, generic becomes GENERIC, matches no constant, and returns
        // EmptyFilter instead of throwing.
        if (Stream.of(FilterPackageType.values())
                .map(Enum::toString)
                .noneMatch(filterPackageType -> filterPackageType.equals(packageTypeUpper))) {
            return new EmptyFilter();
        }

        // Each of the 27 constants has a case here, so every name that passes the check above
        // returns inside the switch.
        switch (FilterPackageType.valueOf(packageTypeUpper)) {
            case GO:
                return new GoFilter();
            // Fall-through sends these five types to the path-only MavenFilter, which drops no
            // properties.
            case P2:
            case IVY:
            case SBT:
            case MAVEN:
            case GRADLE:
                return new MavenFilter();
            case NPM:
                return new NpmFilter();
            case PUB:
                return new PubFilter();
            case RPM:
                return new YumFilter();
            case CHEF:
                return new ChefFilter();
            case GEMS:
                return new GemsFilter();
            case HELM:
                return new HelmFilter();
            case OPKG:
                return new OpkgFilter();
            case PYPI:
                return new PypiFilter();
            case BOWER:
                return new BowerFilter();
            case CARGO:
                return new CargoFilter();
            case CONAN:
                return new ConanFilter();
            case CONDA:
                return new CondaFilter();
            case NUGET:
                return new NuGetFilter();
            case SWIFT:
                return new SwiftFilter();
            case ALPINE:
                return new AlpineFilter();
            case DEBIAN:
                return new DebianFilter();
            case DOCKER:
                return new DockerFilter();
            case PUPPET:
                return new PuppetFilter();
            case COMPOSER:
                return new ComposerFilter();
            case COCOAPODS:
                return new CocoaPodsFilter();
            case TERRAFORM:
                return new TerraformFilter();
        }

        // Reached only by a constant that has no case above, and it falls back to the same no-op
        // filter as an unknown name.
        return new EmptyFilter();
    }
}
