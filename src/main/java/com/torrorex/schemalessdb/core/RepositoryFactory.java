/*
 * Maps a RepositoryType to a repository implementation and calls init on it with the config before
 * returning it; only DYNAMODB has a case here.
 */
package com.torrorex.schemalessdb.core;

import com.torrorex.aws.dynamodb.DynamoDBRepository;
import com.torrorex.schemalessdb.config.BaseConfig;
import com.torrorex.schemalessdb.support.Repository;

public class RepositoryFactory {
    public static Repository build(RepositoryType type, BaseConfig baseConfig) {
        Repository repository = null;
        switch (type) {
            case DYNAMODB:
                repository = new DynamoDBRepository();
                break;
        }
        repository.init(baseConfig);
        return repository;
    }
}
