/*
 * Holds the settings Spring Boot binds from the schemaless.* properties: schemaless.type, url,
 * region, username and password each go through the matching setter into the field of the same
 * name, and every getter returns the bound value as it is.
 */
package com.torrorex.schemalessdb.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * schemaless 组件配置，绑定 schemaless.* 属性
 *
 */
@ConfigurationProperties(prefix = "schemaless")
public class BaseConfig {
    /**
     * The repository type's display name, e.g. "DynamoDB".
     */
    private String type;
    /**
     * Each field stays null when its property is unset; nothing here checks, trims or defaults the
     * values.
     */
    private String url;
    private String region;
    private String username;
    private String password;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
