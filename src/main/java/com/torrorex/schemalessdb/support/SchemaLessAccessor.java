/*
 * Abstract holder of one Repository, set through setRepository and read by getRepository; it stays
 * null until set.
 */
package com.torrorex.schemalessdb.support;

/**
 * <p>
 * 持有数据仓库的基类
 * </p>
 *
 */
public abstract class SchemaLessAccessor {
    private Repository repository;

    public Repository getRepository() {
        return repository;
    }

    public void setRepository(Repository repository) {
        this.repository = repository;
    }
}
