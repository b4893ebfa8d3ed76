/*
 * Storage backends, each with a display name; createByName matches that name exactly, case
 * included, and returns null when no name matches.
 */
package com.torrorex.schemalessdb.core;

public enum RepositoryType {
    DYNAMODB("DynamoDB"), HBASE("hbase");

    private String name;

    private RepositoryType(String name) {
        this.name = name;
    }

    public static RepositoryType createByName(String name) {
        RepositoryType result = null;

        for (RepositoryType type : values()) {
            if (type.name.equals(name)) {
                result = type;
            }
        }

        return result;
    }
}
