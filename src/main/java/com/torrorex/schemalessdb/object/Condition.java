package com.torrorex.schemalessdb.object;

import java.util.Map;

/**
 * <p>
 * 查询条件：键条件表达式、可选的过滤表达式及表达式中占位符的值
 * </p>
 *
 */
public class Condition {
    private String keyConditionExpression;
    /**
     * Optional; null or empty means no filter.
     */
    private String filterExpression;
    /**
     * Placeholder names, with their leading colon, e.g. ":uid", mapped to their values.
     */
    private Map<String, Object> params;

    public String getKeyConditionExpression() {
        return keyConditionExpression;
    }

    public void setKeyConditionExpression(String keyConditionExpression) {
        this.keyConditionExpression = keyConditionExpression;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public void setFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
