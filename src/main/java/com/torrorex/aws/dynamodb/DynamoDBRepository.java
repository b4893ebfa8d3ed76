/*
 * Implements the Repository operations on Amazon DynamoDB through the SDK's document API. init
 * must run first: it builds the client from BaseConfig and wraps it in the DynamoDB object that
 * every other method reads. Writes turn an Entity's KeyTuple and data map into an Item via
 * buildItem. get and delete choose a partition-key-only call or a partition-plus-sort-key call by
 * whether the tuple names a sort key. The two query methods build the same QuerySpec from a
 * Condition and turn each returned Item back into an Entity.
 */
package com.torrorex.aws.dynamodb;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClientBuilder;
import com.amazonaws.services.dynamodbv2.document.BatchWriteItemOutcome;
import com.amazonaws.services.dynamodbv2.document.DynamoDB;
import com.amazonaws.services.dynamodbv2.document.Item;
import com.amazonaws.services.dynamodbv2.document.ItemCollection;
import com.amazonaws.services.dynamodbv2.document.Page;
import com.amazonaws.services.dynamodbv2.document.QueryOutcome;
import com.amazonaws.services.dynamodbv2.document.Table;
import com.amazonaws.services.dynamodbv2.document.TableWriteItems;
import com.amazonaws.services.dynamodbv2.document.internal.IteratorSupport;
import com.amazonaws.services.dynamodbv2.document.spec.QuerySpec;
import com.amazonaws.services.dynamodbv2.document.utils.ValueMap;
import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.util.StringUtils;
import com.torrorex.schemalessdb.config.BaseConfig;
import com.torrorex.schemalessdb.object.Condition;
import com.torrorex.schemalessdb.object.Entity;
import com.torrorex.schemalessdb.object.KeyTuple;
import com.torrorex.schemalessdb.support.Repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DynamoDB 实现
 *
 */
public class DynamoDBRepository implements Repository {
    private static final Logger LOGGER = LoggerFactory.getLogger(DynamoDBRepository.class);

    /**
     * Document-API entry point, set only by init and shared by all operations; each call takes its
     * Table handle from it.
     */
    private DynamoDB dynamoDB;

    /**
     * A username enables static credentials from username and password; without one the builder
     * falls back to the SDK's default credential chain. A non-empty URL sets a custom endpoint and
     * passes the region as its signing region; otherwise only the region is set.
     */
    @Override
    public void init(BaseConfig config) {
        AmazonDynamoDBClientBuilder builder = AmazonDynamoDBClientBuilder.standard();
        if (!StringUtils.isNullOrEmpty(config.getUsername())) {
            BasicAWSCredentials awsCredentials = new BasicAWSCredentials(config.getUsername(), config.getPassword());
            builder = builder.withCredentials(new AWSStaticCredentialsProvider(awsCredentials));
        }

        if (!StringUtils.isNullOrEmpty(config.getUrl())) {
            AwsClientBuilder.EndpointConfiguration endpointConfiguration = new AwsClientBuilder.EndpointConfiguration(config.getUrl(), config.getRegion());
            builder = builder.withEndpointConfiguration(endpointConfiguration);
        } else {
            builder = builder.withRegion(config.getRegion());
        }

        AmazonDynamoDB client = builder.build();
        dynamoDB = new DynamoDB(client);
    }

    /**
     * Creates two example tables: im_demo, keyed by a string uid plus a numeric msg_id, and im_kv,
     * keyed by uid alone.
     */
    private void initTableSample() {
        createTable("im_demo",
                Arrays.asList(new KeySchemaElement("uid", KeyType.HASH),  //Partition key
                        new KeySchemaElement("msg_id", KeyType.RANGE)), //Sort Key
                Arrays.asList(new AttributeDefinition("uid", ScalarAttributeType.S),
                        new AttributeDefinition("msg_id", ScalarAttributeType.N)));

        createTable("im_kv",
                Arrays.asList(new KeySchemaElement("uid", KeyType.HASH)),  //Partition key
                Arrays.asList(new AttributeDefinition("uid", ScalarAttributeType.S)));
    }

    /**
     * Creates the table with 10 read and 10 write provisioned capacity units, then blocks in
     * waitForActive until DynamoDB reports it ACTIVE. Any exception, including the one for a table
     * that already exists, is logged rather than thrown, so the caller sees a normal return either
     * way.
     */
    public void createTable(String tableName, List<KeySchemaElement> keySchema, List<AttributeDefinition> attributeDefinitions) {
        try {
            Table table = dynamoDB.createTable(tableName,
                    keySchema,
                    attributeDefinitions,
                    new ProvisionedThroughput(10L, 10L));
            table.waitForActive();
            LOGGER.info("Success.  Table status: " + table.getDescription().getTableStatus());
        } catch (Exception e) {
            LOGGER.error("Unable to create table: " + tableName, e);
        }
    }

    /**
     * Only builds a local handle and sends no request, so a missing table shows up on the first
     * operation against it.
     */
    private Table getTable(String tableName) {
        return dynamoDB.getTable(tableName);
    }

    /**
     * The KeyTuple's primary key becomes the partition key, and the sort key is added as a second
     * key component only when its name is present; then every data entry is copied in as an
     * attribute. For a tuple (uid="u1", msg_id=7) and data {text="hi"}, the item holds uid, msg_id
     * and text.
     */
    private Item buildItem(KeyTuple keyTuple, Map<String, Object> data) {
        Item item = new Item();
        item.withPrimaryKey(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        if (!StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            item.withKeyComponent(keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());
        }

        for (String attrName : data.keySet()) {
            item.with(attrName, data.get(attrName));
        }

        return item;
    }

    @Override
    public void add(String tableName, Entity entity) {
        // putItem replaces any existing item with the same key as a whole, so attributes missing
        // from the new data are dropped.
        getTable(tableName).putItem(buildItem(entity.getKeyTuple(), entity.getData()));
    }

    @Override
    public void batchAdd(String tableName, List<Entity> entities) {
        // DynamoDB allows at most 25 puts per BatchWriteItem request, so the items are sent 25 at a
        // time, and the items a request leaves unprocessed are sent again until none is left.
        // DynamoDB rejects two items with the same key in one request.
        TableWriteItems tableWriteItems = new TableWriteItems(tableName);
        // All items are built before the first request, so an entity that fails conversion stops
        // the call before anything is written.
        Item[] items = new Item[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i);
            items[i] = buildItem(entity.getKeyTuple(), entity.getData());
        }
        // Example: 60 entities give the slices [0,25), [25,50) and [50,60), which makes three
        // requests.
        for (int start = 0; start < items.length; start += 25) {
            tableWriteItems.withItemsToPut(Arrays.copyOfRange(items, start, Math.min(start + 25, items.length)));
            BatchWriteItemOutcome outcome = dynamoDB.batchWriteItem(tableWriteItems);
            // Resubmits at once with no delay or limit; the loop ends only when a response leaves
            // nothing unprocessed.
            while (!outcome.getUnprocessedItems().isEmpty()) {
                outcome = dynamoDB.batchWriteItemUnprocessed(outcome.getUnprocessedItems());
            }
        }
    }

    /**
     * Uses the two-part key call when the tuple names a sort key, and the partition key alone
     * otherwise; on a table with a composite key DynamoDB needs both parts. Returns null when no
     * item matches; otherwise the Entity keeps the caller's KeyTuple and the item's full attribute
     * map, key attributes included.
     */
    @Override
    public Entity get(String tableName, KeyTuple keyTuple) {
        Table table = getTable(tableName);
        Item item = null;
        if (StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            item = table.getItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        } else {
            item = table.getItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue(),
                    keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());//Sort Key
        }

        if (item == null) {
            return null;
        }

        return new Entity(tableName, keyTuple, item.asMap());
    }

    /**
     * Picks the key form the same way as get; DynamoDB does not treat deleting a key that has no
     * item as an error.
     */
    @Override
    public void delete(String tableName, KeyTuple keyTuple) {
        Table table = getTable(tableName);
        if (StringUtils.isNullOrEmpty(keyTuple.getSortKeyName())) {
            table.deleteItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue());
        } else {
            table.deleteItem(keyTuple.getPrimaryKeyName(), keyTuple.getPrimaryKeyValue(),
                    keyTuple.getSortKeyName(), keyTuple.getSortKeyValue());
        }
    }

    /**
     * Each Condition parameter is bound under its own name, so the names must match the
     * placeholders used in the expressions. The filter is set only when non-empty, and DynamoDB
     * applies it after the key condition. Iterating the collection fetches further pages on
     * demand, so every matching item ends up in the list. Entities here are built from the table
     * name and attribute map only, without a KeyTuple.
     */
    @Override
    public List<Entity> query(String tableName, Condition condition) {
        Table table = getTable(tableName);
        ValueMap valueMap = new ValueMap();
        for (String valName : condition.getParams().keySet()) {
            valueMap = valueMap.with(valName, condition.getParams().get(valName));
        }

        QuerySpec spec = new QuerySpec()
                .withKeyConditionExpression(condition.getKeyConditionExpression())
                .withValueMap(valueMap);
        if (!StringUtils.isNullOrEmpty(condition.getFilterExpression())) {
            spec = spec.withFilterExpression(condition.getFilterExpression());
        }

        ItemCollection<QueryOutcome> items = table.query(spec);

        IteratorSupport<Item, QueryOutcome> support = items.iterator();
        List<Entity> result = new ArrayList<>();
        while (support.hasNext()) {
            result.add(new Entity(tableName, support.next().asMap()));
        }
        return result;
    }

    /**
     * Page numbers start at 1, and any value of 1 or less selects the first page. Each service
     * page holds at most size items, and the whole query stops after pageStart + size items, so
     * the wanted page is the last one fetched.
     */
    @Override
    public List<Entity> queryByPage(String tableName, Condition condition, int page, int size) {
        Table table = getTable(tableName);
        ValueMap valueMap = new ValueMap();
        for (String valName : condition.getParams().keySet()) {
            valueMap = valueMap.with(valName, condition.getParams().get(valName));
        }
        QuerySpec spec = new QuerySpec()
                .withKeyConditionExpression(condition.getKeyConditionExpression())
                .withValueMap(valueMap);
        if (!StringUtils.isNullOrEmpty(condition.getFilterExpression())) {
            spec = spec.withFilterExpression(condition.getFilterExpression());
        }
        //计算起始位置
        page = page - 1 > 0 ? page - 1 : 0;
        // Example: page=3 and size=10 give index 2, pageStart 20 and a cap of 30; pages 0 and 1
        // are skipped, page 2 is copied, and the loop ends.
        int pageStart = page * size;
        spec.setMaxPageSize(size);//每页的大小
        spec.setMaxResultSize(pageStart + size);//查询数量限制

        ItemCollection<QueryOutcome> items = table.query(spec);
        List<Entity> result = new ArrayList<>();
        int pageIndex = 0;
        // Each page is requested from DynamoDB as the loop reaches it, so the earlier pages are
        // still read from the service even though their items are dropped.
        for (Page<Item, QueryOutcome> resultPage : items.pages()) {
            if (pageIndex > page) {
                break;
            }

            if (pageIndex == page) {
                Iterator<Item> pageItems = resultPage.iterator();
                while (pageItems.hasNext()) {
                    result.add(new Entity(tableName, pageItems.next().asMap()));
                }
            }
            pageIndex++;
        }

        return result;
    }
}
