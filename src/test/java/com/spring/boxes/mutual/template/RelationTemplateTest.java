/*
 * Checks RelationTemplate against a real Redis through the example application's configuration,
 * covering both return values and the raw data stored. Every test uses one DataItem and subjects
 * 42 to 44. Their keys are deleted before and after each test, so no test sees data left by
 * another. The add and remove tests expect true when at least one id actually changed state.
 */
package com.spring.boxes.mutual.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.spring.boxes.mutual.example.MutualExample;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * describe : 关系模板测试，经自动配置与真实 Redis
 *
 */
@SpringBootTest(classes = MutualExample.class)
class RelationTemplateTest {

    /**
     * The subject id is appended to this prefix, so subject 42 uses
     * "_u:relation:1:follow:user:42".
     */
    private static final String KEY = "_u:relation:1:follow:user:";

    private final DataItem dataItem = new DataItem(1L, "follow", "user");

    @Autowired
    private RelationTemplate relationTemplate;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * The same method runs both before and after each test, so a failed test does not leave keys
     * behind.
     */
    @BeforeEach
    @AfterEach
    void clean() {
        // Only these three keys are deleted because no test uses any other subject.
        redis.delete(Arrays.asList(KEY + 42, KEY + 43, KEY + 44));
    }

    @Test
    void add() {
        assertTrue(relationTemplate.add(dataItem, 42L, 7L));
        assertFalse(relationTemplate.add(dataItem, 42L, 7L));
        // The result is true because 8 is new even though 7 already exists; the repeated 8 is
        // stored once, which gives a total of 2.
        assertTrue(relationTemplate.add(dataItem, 42L, Arrays.asList(7L, 8L, 8L)));
        assertFalse(relationTemplate.add(dataItem, 42L, Arrays.asList(7L, 8L)));
        assertEquals(2L, relationTemplate.total(dataItem, 42L));
        // An empty list is rejected with an exception rather than returning false.
        assertThrows(IllegalArgumentException.class, () -> relationTemplate.add(dataItem, 42L, Collections.emptyList()));
    }

    @Test
    void existOne() {
        relationTemplate.add(dataItem, 42L, 7L);
        assertTrue(relationTemplate.exist(dataItem, 42L, 7L));
        assertFalse(relationTemplate.exist(dataItem, 42L, 9L));
        // Relations are kept per subject, so 7 under subject 42 is not visible under subject 43.
        assertFalse(relationTemplate.exist(dataItem, 43L, 7L));
    }

    @Test
    void existList() {
        relationTemplate.add(dataItem, 42L, Arrays.asList(7L, 8L));
        assertEquals(ImmutableMap.of(7L, true, 9L, false), relationTemplate.exist(dataItem, 42L, Arrays.asList(7L, 9L)));
        // For exist, an empty list yields an empty map, unlike add and remove, which throw.
        assertTrue(relationTemplate.exist(dataItem, 42L, Collections.emptyList()).isEmpty());
    }

    @Test
    void remove() {
        relationTemplate.add(dataItem, 42L, Arrays.asList(7L, 8L, 9L));
        assertTrue(relationTemplate.remove(dataItem, 42L, 7L));
        assertFalse(relationTemplate.remove(dataItem, 42L, 7L));
        // The result is true because 8 is removed, even though 10 was never present.
        assertTrue(relationTemplate.remove(dataItem, 42L, Arrays.asList(8L, 10L)));
        assertFalse(relationTemplate.remove(dataItem, 42L, Arrays.asList(7L, 8L)));
        assertEquals(ImmutableMap.of(7L, false, 8L, false, 9L, true), relationTemplate.exist(dataItem, 42L, Arrays.asList(7L, 8L, 9L)));
        assertThrows(IllegalArgumentException.class, () -> relationTemplate.remove(dataItem, 42L, Collections.emptyList()));
    }

    @Test
    void total() {
        // A subject with no key counts as 0 rather than failing.
        assertEquals(0L, relationTemplate.total(dataItem, 44L));
        relationTemplate.add(dataItem, 42L, Arrays.asList(7L, 8L));
        relationTemplate.add(dataItem, 43L, 7L);
        assertEquals(2L, relationTemplate.total(dataItem, 42L));
        // Subject 44 still appears in the map with a count of 0.
        assertEquals(ImmutableMap.of(42L, 2L, 43L, 1L, 44L, 0L), relationTemplate.total(dataItem, Arrays.asList(42L, 43L, 44L)));
        assertTrue(relationTemplate.total(dataItem, Collections.emptyList()).isEmpty());
    }

    @Test
    void key() {
        relationTemplate.add(dataItem, 42L, 7L);
        // The relation is stored as a sorted set under prefix plus subject, with the id as its
        // decimal text.
        assertEquals(ImmutableSet.of("7"), redis.opsForZSet().range("_u:relation:1:follow:user:42", 0, -1));
        // A null DataItem is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> relationTemplate.exist(null, 42L, 7L));
    }

}
