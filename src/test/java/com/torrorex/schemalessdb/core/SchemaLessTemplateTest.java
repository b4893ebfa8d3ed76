/*
 * Checks each SchemaLessTemplate operation against a DynamoDB endpoint inside the Spring context
 * that SchemaLessExample defines. createTables runs once before any test and makes two shared
 * tables: messages, keyed by string uid and number msg_id, and profiles, keyed by uid alone. The
 * tables are not cleared between tests, so each test writes under its own uid and reads back only
 * its own items.
 */
package com.torrorex.schemalessdb.core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.torrorex.aws.dynamodb.DynamoDBRepository;
import com.torrorex.schemalessdb.example.SchemaLessExample;
import com.torrorex.schemalessdb.object.Condition;
import com.torrorex.schemalessdb.object.Entity;
import com.torrorex.schemalessdb.object.KeyTuple;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Runs against dynalite, the DynamoDB stand-in that mvn starts on 127.0.0.1:8000.
 */
@SpringBootTest(classes = SchemaLessExample.class)
class SchemaLessTemplateTest {
    private static final String MESSAGES = "messages";
    private static final String PROFILES = "profiles";

    @Autowired
    private SchemaLessTemplate template;

    @BeforeAll
    static void createTables(@Autowired SchemaLessTemplate template) {
        // createTable is called on DynamoDBRepository, so the cast throws ClassCastException if
        // the configured type yields another repository class.
        DynamoDBRepository repository = (DynamoDBRepository) template.getRepository();
        repository.createTable(MESSAGES,
                List.of(new KeySchemaElement("uid", KeyType.HASH), new KeySchemaElement("msg_id", KeyType.RANGE)),
                List.of(new AttributeDefinition("uid", ScalarAttributeType.S),
                        new AttributeDefinition("msg_id", ScalarAttributeType.N)));
        createProfileTable(repository, PROFILES);
    }

    @Test
    void enableGivesADynamoDBRepositoryAndATypeMatchingNoNameExactlyFailsStartup() {
        assertInstanceOf(DynamoDBRepository.class, template.getRepository());
        // The lowercase value dynamodb is expected to fail startup, as no repository name matches
        // it exactly; close() runs only if the context did start, so none is left open.
        assertThrows(Exception.class,
                () -> SpringApplication.run(SchemaLessExample.class, "--schemaless.type=dynamodb").close());
    }

    @Test
    void addStoresAnItemAndAddingTheSameKeyAgainReplacesTheWholeItem() {
        // The first put stores text and starred; the second put for the same (add, 1) key carries
        // only text, so starred vanishing proves the item was replaced, not merged.
        template.add(MESSAGES, new Entity(MESSAGES, key("add", 1), Map.of("text", "first", "starred", true)));
        template.add(MESSAGES, message("add", 1, "second"));

        Map<String, Object> data = template.get(MESSAGES, key("add", 1)).getData();
        assertEquals("second", data.get("text"));
        assertFalse(data.containsKey("starred"));
    }

    @Test
    void batchAddStoresEveryEntity() {
        template.batchAdd(MESSAGES, List.of(message("batch", 1, "a"), message("batch", 2, "b"), message("batch", 3, "c")));

        // Items come back in ascending msg_id order, 1, 2, 3, as the sort key orders them, so the
        // texts are a, b, c.
        assertEquals(List.of("a", "b", "c"), texts(template.query(MESSAGES, byUid("batch"))));

        // More than the 25 puts that one request may hold.
        List<Entity> many = new ArrayList<>();
        for (int i = 1; i <= 30; i++) {
            many.add(message("batch-30", i, "m" + i));
        }
        template.batchAdd(MESSAGES, many);
        // A count of 30 fails if any entity after the 25th is dropped.
        assertEquals(30, template.query(MESSAGES, byUid("batch-30")).size());
    }

    @Test
    void getReturnsTheItemWithItsKeyAttributesOrNullWhenNoItemHasTheKey() {
        template.add(PROFILES, new Entity(PROFILES, profileKey("ann"), Map.of("name", "Ann")));
        template.add(MESSAGES, message("get", 1, "hi"));

        // The returned data holds uid beside name, though add got uid only through the KeyTuple.
        assertEquals(Map.of("uid", "ann", "name", "Ann"), template.get(PROFILES, profileKey("ann")).getData());
        // msg_id was stored from the long 1 but comes back as BigDecimal.ONE, which Long 1 would
        // not equal.
        assertEquals(Map.of("uid", "get", "msg_id", BigDecimal.ONE, "text", "hi"),
                template.get(MESSAGES, key("get", 1)).getData());
        assertNull(template.get(PROFILES, profileKey("nobody")));
        // The uid get exists with msg_id 1, so this null comes from the sort key alone not
        // matching.
        assertNull(template.get(MESSAGES, key("get", 2)));
    }

    @Test
    void deleteRemovesTheItemAndDeletingAKeyWithNoItemIsNoError() {
        template.add(MESSAGES, message("delete", 1, "bye"));
        template.delete(MESSAGES, key("delete", 1));

        assertNull(template.get(MESSAGES, key("delete", 1)));
        assertDoesNotThrow(() -> template.delete(MESSAGES, key("delete", 1)));
        assertDoesNotThrow(() -> template.delete(PROFILES, profileKey("nobody")));
    }

    @Test
    void queryReturnsEveryMatchingItemOverAllResultPagesAndAFilterNarrowsIt() {
        // About 1.2 MB of items, more than DynamoDB returns in one query page of 1 MB.
        String payload = "x".repeat(100_000);
        // i % 4 == 0 stars only i = 4, 8 and 12, the three texts the filtered query must return.
        for (int i = 1; i <= 12; i++) {
            template.add(MESSAGES, new Entity(MESSAGES, key("query", i),
                    Map.of("text", "m" + i, "payload", payload, "starred", i % 4 == 0)));
        }

        // A count of 12 fails if query stops after the first page.
        assertEquals(12, template.query(MESSAGES, byUid("query")).size());
        Condition starred = byUid("query");
        starred.setFilterExpression("starred = :starred");
        // The filter narrows items the key condition already matched; its :starred value goes into
        // the same params map, which byUid makes mutable.
        starred.getParams().put(":starred", true);
        assertEquals(List.of("m4", "m8", "m12"), texts(template.query(MESSAGES, starred)));
    }

    @Test
    void queryByPageReturnsThatPageWherePageZeroIsPageOneAndAPagePastTheEndIsEmpty() {
        for (int i = 1; i <= 5; i++) {
            template.add(MESSAGES, message("page", i, "p" + i));
        }

        // Page n of size s starts after (n - 1) * s items: page 1 skips none and gives p1, p2;
        // page 0 gives the same.
        assertEquals(List.of("p1", "p2"), texts(template.queryByPage(MESSAGES, byUid("page"), 1, 2)));
        assertEquals(List.of("p1", "p2"), texts(template.queryByPage(MESSAGES, byUid("page"), 0, 2)));
        assertEquals(List.of("p3", "p4"), texts(template.queryByPage(MESSAGES, byUid("page"), 2, 2)));
        // Page 3 starts after 4 of the 5 items, leaving only p5; page 4 starts after 6 and is
        // empty.
        assertEquals(List.of("p5"), texts(template.queryByPage(MESSAGES, byUid("page"), 3, 2)));
        assertEquals(List.of(), texts(template.queryByPage(MESSAGES, byUid("page"), 4, 2)));
    }

    @Test
    void createTableMakesAUsableTableAndCreatingAnExistingTableIsNoError() {
        DynamoDBRepository repository = (DynamoDBRepository) template.getRepository();
        createProfileTable(repository, "created");
        template.add("created", new Entity("created", profileKey("bob"), Map.of("name", "Bob")));

        assertEquals("Bob", template.get("created", profileKey("bob")).getData().get("name"));
        // A second createTable for an existing table is expected to pass quietly.
        assertDoesNotThrow(() -> createProfileTable(repository, "created"));
    }

    private static void createProfileTable(DynamoDBRepository repository, String tableName) {
        repository.createTable(tableName, List.of(new KeySchemaElement("uid", KeyType.HASH)),
                List.of(new AttributeDefinition("uid", ScalarAttributeType.S)));
    }

    private static KeyTuple profileKey(String uid) {
        KeyTuple keyTuple = new KeyTuple();
        keyTuple.setPrimaryKey("uid", uid);
        return keyTuple;
    }

    /**
     * Adds msg_id as a long sort key to the uid key, matching the messages table's number range
     * key.
     */
    private static KeyTuple key(String uid, long msgId) {
        KeyTuple keyTuple = profileKey(uid);
        keyTuple.setSortKey("msg_id", msgId);
        return keyTuple;
    }

    private static Entity message(String uid, long msgId, String text) {
        return new Entity(MESSAGES, key(uid, msgId), Map.of("text", text));
    }

    private static Condition byUid(String uid) {
        Condition condition = new Condition();
        condition.setKeyConditionExpression("uid = :uid");
        // A HashMap copy, not Map.of, so a test can add a filter value such as :starred
        // afterwards.
        condition.setParams(new HashMap<>(Map.of(":uid", uid)));
        return condition;
    }

    /**
     * Keeps the entities' order so tests compare ordered lists; an entity without text contributes
     * null.
     */
    private static List<Object> texts(List<Entity> entities) {
        List<Object> texts = new ArrayList<>();
        for (Entity entity : entities) {
            texts.add(entity.getData().get("text"));
        }
        return texts;
    }
}
