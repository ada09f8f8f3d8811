package com.jalrenor.filters;

/**
 * Filters for Terraform package type.
 */
public class TerraformFilter extends PathPropsFilter {

    public TerraformFilter() {
        // Excluded keys are "terraform." plus each later name, e.g. terraform.provider.
        super("terraform", "name", "namespace", "provider", "version", "type", "os", "arch");
    }
}
