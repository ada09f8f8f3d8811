/*
 * Base for the package-type filters. The constructor turns a prefix and short names into full
 * property keys, and shouldExcludeProperty tests membership in that set. shouldExcludeFile keeps
 * every path unless a subclass overrides it. Lombok generates getters and setters for both fields.
 */
package com.jalrenor.filters;

import com.jalrenor.artifactoryclient.PropertyFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.jetbrains.annotations.NotNull;

/**
 * Used for filtering files and metadata for all supported package types.
 */
@Setter
@Getter
@NoArgsConstructor
public abstract class PathPropsFilter implements PropertyFilter {

    private Set<String> excludedProps = new HashSet<>();
    private boolean skipFileFiltering;

    /**
     * For example, prefix npm with name gives npm.name; duplicate names collapse in the set, and
     * no names leave it empty.
     */
    public PathPropsFilter(String prefix, String... excludedProps) {
        this.excludedProps = Arrays.stream(excludedProps)
                .map(prop -> prefix + "." + prop)
                .collect(Collectors.toSet());
    }

    public boolean shouldExcludeFile(@NotNull String path) {
        return false;
    }

    @Override
    public boolean shouldExcludeProperty(@NotNull String propertyKey) {
        return excludedProps.contains(propertyKey);
    }
}
