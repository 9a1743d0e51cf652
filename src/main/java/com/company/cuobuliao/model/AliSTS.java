/*
 * Read-only holder of the four temporary credential strings; with no setters or constructor, the
 * fields stay null unless filled by reflection, as a JSON parser does.
 */
package com.company.cuobuliao.model;

/**
 * Temporary OSS credentials of assumerole.
 */
public class AliSTS {
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Expiration;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getExpiration() {
        return Expiration;
    }
}
