/*
 * Runs one pass of every template operation on the im_demo table, all under uid alice: it creates
 * the table, adds message 1 alone and messages 2 and 3 in one batch, gets msg_id 2, queries every
 * message and then page 1 of size 2, deletes msg_id 3 and gets it again, printing each result.
 */
package com.torrorex.schemalessdb.example;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.torrorex.aws.dynamodb.DynamoDBRepository;
import com.torrorex.schemalessdb.config.EnableSchemaLess;
import com.torrorex.schemalessdb.core.SchemaLessTemplate;
import com.torrorex.schemalessdb.object.Condition;
import com.torrorex.schemalessdb.object.Entity;
import com.torrorex.schemalessdb.object.KeyTuple;

import java.util.Arrays;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Example application: stores, reads, queries and deletes chat messages in the table im_demo
 * (uid string partition key, msg_id number sort key). Its schemaless.* properties are in
 * src/test/resources/application.properties.
 */
@SpringBootApplication
@EnableSchemaLess
public class SchemaLessExample {
    private static final String TABLE = "im_demo";

    public static void main(String[] args) {
        // try-with-resources closes the Spring context when main finishes or any step throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(SchemaLessExample.class, args)) {
            SchemaLessTemplate template = context.getBean(SchemaLessTemplate.class);
            ((DynamoDBRepository) template.getRepository()).createTable(TABLE,
                    Arrays.asList(new KeySchemaElement("uid", KeyType.HASH), new KeySchemaElement("msg_id", KeyType.RANGE)),
                    Arrays.asList(new AttributeDefinition("uid", ScalarAttributeType.S),
                            new AttributeDefinition("msg_id", ScalarAttributeType.N)));

            template.add(TABLE, message(1, "hello"));
            template.batchAdd(TABLE, Arrays.asList(message(2, "how are you?"), message(3, "see you")));

            System.out.println("get msg_id 2: " + template.get(TABLE, key(2)).getData());

            Condition condition = new Condition();
            condition.setKeyConditionExpression("uid = :uid");
            // Map.of is enough because nothing is added to these params; with no filter set, the
            // query returns all three messages in msg_id order.
            condition.setParams(Map.of(":uid", "alice"));
            for (Entity entity : template.query(TABLE, condition)) {
                System.out.println("query: " + entity.getData());
            }
            // Page 1 of size 2 prints msg_id 1 and 2, the first two in sort order.
            for (Entity entity : template.queryByPage(TABLE, condition, 1, 2)) {
                System.out.println("page 1 of size 2: " + entity.getData());
            }

            template.delete(TABLE, key(3));
            // get returns null for a key with no item, so this prints null.
            System.out.println("get msg_id 3 after delete: " + template.get(TABLE, key(3)));
        }
    }

    /**
     * Every key uses uid alice, so all three messages share one partition and the uid query finds
     * them.
     */
    private static KeyTuple key(long msgId) {
        KeyTuple keyTuple = new KeyTuple();
        keyTuple.setPrimaryKey("uid", "alice");
        keyTuple.setSortKey("msg_id", msgId);
        return keyTuple;
    }

    private static Entity message(long msgId, String text) {
        return new Entity(TABLE, key(msgId), Map.of("text", text));
    }
}
