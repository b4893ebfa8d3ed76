/*
 * Holds one row's key for a repository's get and delete calls: a primary or partition key
 * name/value pair, plus an optional sort key pair; paired setters fill each pair in one call.
 */
package com.torrorex.schemalessdb.object;

/**
 * <p>
 * 封装一行记录的主键/分区键(及可选的排序键/联合主键/分区键+排序键)信息
 * </p>
 *
 *
 */
public class KeyTuple {
    String primaryKeyName;
    Object primaryKeyValue;
    /**
     * Sort key fields stay null until set, so a tuple without a sort key carries only the primary
     * or partition key.
     */
    String sortKeyName;
    Object sortKeyValue;

    /**
     * Writes name and value through the single-field setters, so both halves of the pair change
     * together.
     */
    public void setPrimaryKey(String primaryKeyName, Object primaryKeyValue) {
        setPrimaryKeyName(primaryKeyName);
        setPrimaryKeyValue(primaryKeyValue);
    }

    public void setSortKey(String sortKeyName, Object sortKeyValue) {
        setSortKeyName(sortKeyName);
        setSortKeyValue(sortKeyValue);
    }

    public String getPrimaryKeyName() {
        return primaryKeyName;
    }

    public void setPrimaryKeyName(String primaryKeyName) {
        this.primaryKeyName = primaryKeyName;
    }

    public String getSortKeyName() {
        return sortKeyName;
    }

    public void setSortKeyName(String sortKeyName) {
        this.sortKeyName = sortKeyName;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getSortKeyValue() {
        return sortKeyValue;
    }

    public void setSortKeyValue(Object sortKeyValue) {
        this.sortKeyValue = sortKeyValue;
    }
}
