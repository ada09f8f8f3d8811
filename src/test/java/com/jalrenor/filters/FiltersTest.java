/*
 * Checks that PathPropsFilterFactory maps each package type to its filter class, and that the
 * filters exclude generated index files and certain property keys. It also checks that
 * PropertiesHandler drops the keys YumFilter excludes, percent-encodes keys and values, and joins
 * repeated keys with commas.
 */
package com.jalrenor.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrenor.artifactoryclient.PropertiesHandler;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FiltersTest {

    /**
     * Package types match without regard to case ("Ivy", "Docker"). The quoted '' is an empty
     * string, not null, and like "generic" it gets EmptyFilter.
     */
    @ParameterizedTest
    @CsvSource({"go,GoFilter", "p2,MavenFilter", "Ivy,MavenFilter", "sbt,MavenFilter", "maven,MavenFilter",
            "gradle,MavenFilter", "npm,NpmFilter", "pub,PubFilter", "rpm,YumFilter", "chef,ChefFilter",
            "gems,GemsFilter", "helm,HelmFilter", "opkg,OpkgFilter", "pypi,PypiFilter", "bower,BowerFilter",
            "cargo,CargoFilter", "conan,ConanFilter", "conda,CondaFilter", "nuget,NuGetFilter",
            "swift,SwiftFilter", "alpine,AlpineFilter", "debian,DebianFilter", "Docker,DockerFilter",
            "puppet,PuppetFilter", "composer,ComposerFilter", "cocoapods,CocoaPodsFilter",
            "terraform,TerraformFilter", "generic,EmptyFilter", "'',EmptyFilter"})
    void fromStringGivesEachFamilyItsFilter(String packageType, String filterName) {
        assertEquals(filterName, PathPropsFilterFactory.fromString(packageType).getClass().getSimpleName());
    }

    @Test
    void fromStringMatchesWhateverTheDefaultLocale() {
        Locale locale = Locale.getDefault();
        // In tr-TR, 'i' upper-cases to a dotted capital 'İ', so "pypi" would miss "PYPI" if the
        // factory upper-cased with the default locale. The finally block restores the locale for
        // the other tests.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            assertEquals("PypiFilter", PathPropsFilterFactory.fromString("pypi").getClass().getSimpleName());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Index folders count only at the path's start or as a whole segment. For example,
     * "a/repodata/primary.xml.gz" is excluded but "a/repodata.rpm" is kept. Debian dists, pypi
     * .pypi and gems info count only at the root. Conda temp names need a 13-digit number
     * (1234567890123 passes, 123 does not). Generic excludes nothing.
     */
    @ParameterizedTest
    @CsvSource({"rpm,repodata/repomd.xml,true", "rpm,a/repodata/primary.xml.gz,true", "rpm,a/repodata.rpm,false",
            "debian,dists/focal/Release,true", "debian,pool/dists/main/a.deb,false", "debian,pool/a.deb,false",
            "maven,org/a/maven-metadata.xml,true", "maven,org/a/a-1.jar,false", "opkg,x/Packages.GZ,true",
            "pypi,.pypi/simple.html,true", "pypi,a/.pypi/a.whl,false", "gems,info/a,true", "gems,a/info/a,false",
            "conda,x/_tmp-repodata-1234567890123-a,true", "conda,x/_tmp-repodata-123-a,false",
            "generic,repodata/repomd.xml,false"})
    void shouldExcludeFileKeepsOnlyGeneratedIndexesOut(String packageType, String path, boolean excluded) {
        assertEquals(excluded, PathPropsFilterFactory.fromString(packageType).shouldExcludeFile(path));
    }

    /**
     * Prefixes match as whole dot-separated segments. "rpm.metadata.release" is dropped while
     * "rpm.name.x" and a bare "name" are kept.
     */
    @ParameterizedTest
    @CsvSource({"rpm,rpm.metadata.release,true", "rpm,rpm.name.x,false", "rpm,name,false",
            "chef,artifactory.licenses,true", "conan,conan.settings.os,true", "conan,conan.options.shared,true",
            "go,package.lowercase,true", "gems,ruby,true", "terraform,terraform.provider,true", "docker,docker.manifest,false"})
    void shouldExcludePropertyMatchesWholePrefixedKeys(String packageType, String key, boolean excluded) {
        assertEquals(excluded, PathPropsFilterFactory.fromString(packageType).shouldExcludeProperty(key));
    }

    @Test
    void propertiesHandlerDropsExcludedKeysAndEncodesValues() throws Exception {
        // The two "os" entries are separate set entries, and the LinkedHashSet fixes their order.
        // YumFilter drops rpm.name. In the expected string a space becomes %20, ';' becomes %3B
        // and '=' becomes %3D. The joined "linux,mac" encodes its comma as %2C, and no properties
        // at all give "".
        Set<Map.Entry<String, String>> entries = new LinkedHashSet<>(List.of(Map.entry("rpm.name", "a"),
                Map.entry("build name", "a b;c=d"), Map.entry("os", "linux"), Map.entry("os", "mac")));
        PropertiesHandler handler = new PropertiesHandler(() -> entries, new YumFilter());
        assertEquals(";build%20name=a%20b%3Bc%3Dd;os=linux%2Cmac", handler.getMatrixParamsString());
        assertEquals(Map.of("build name", "a b;c=d", "os", "linux,mac"), handler.getPropertiesMap());
        assertEquals("", new PropertiesHandler(Set::of, new EmptyFilter()).getMatrixParamsString());
    }
}
