/*
 * Application-facing facade over a Repository. init reads the type name from BaseConfig, resolves
 * it through RepositoryType and RepositoryFactory, and stores the initialized repository in the
 * inherited accessor. Every other method passes its arguments straight to that repository and
 * returns its result.
 */
package com.torrorex.schemalessdb.core;

import com.torrorex.schemalessdb.config.BaseConfig;
import com.torrorex.schemalessdb.object.Condition;
import com.torrorex.schemalessdb.object.Entity;
import com.torrorex.schemalessdb.object.KeyTuple;
import com.torrorex.schemalessdb.support.Repository;
import com.torrorex.schemalessdb.support.SchemaLessAccessor;

import java.util.List;

public class SchemaLessTemplate extends SchemaLessAccessor {

    /**
     * The config's type string must equal a RepositoryType display name such as "DynamoDB"
     * exactly, and init must run before any data method.
     */
    public void init(BaseConfig config) {
        Repository repository = RepositoryFactory.build(RepositoryType.createByName(config.getType()), config);
        setRepository(repository);
    }

    public void add(String tableName, Entity entity) {
        getRepository().add(tableName, entity);
    }

    public void batchAdd(String tableName, List<Entity> entities) {
        getRepository().batchAdd(tableName, entities);
    }

    public Entity get(String tableName, KeyTuple keyTuple) {
        return getRepository().get(tableName, keyTuple);
    }

    public void delete(String tableName, KeyTuple keyTuple) {
        getRepository().delete(tableName, keyTuple);
    }

    public List<Entity> query(String tableName, Condition condition) {
        return getRepository().query(tableName, condition);
    }

    public List<Entity> queryByPage(String tableName, Condition condition, int page, int size) {
        return getRepository().queryByPage(tableName, condition, page, size);
    }
}
