package com.torrorex.schemalessdb.object;

import java.util.Map;

/**
 * <p>
 * 一行记录：表名、主键信息及数据
 * </p>
 *
 */
public class Entity {
    private String tableName;
    /**
     * Null for the entities that a query returns; their key attributes are in the data.
     */
    private KeyTuple keyTuple;
    private Map<String, Object> data;

    public Entity(String tableName, Map<String, Object> data) {
        this(tableName, null, data);
    }

    public Entity(String tableName, KeyTuple keyTuple, Map<String, Object> data) {
        this.tableName = tableName;
        this.keyTuple = keyTuple;
        this.data = data;
    }

    public KeyTuple getKeyTuple() {
        return keyTuple;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
