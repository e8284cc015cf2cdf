/*
 * Keeps relations in Redis sorted sets, one set per key that getKey builds from a DataItem plus an
 * item id, with data ids as members scored by the time they were added. Writes use ZADD and ZREM,
 * membership uses ZRANK and counts use ZCARD. The batch variants pipeline one command per input
 * element and then pair the replies back to the inputs by index. The only state is the injected
 * RedisTemplate.
 */
package com.spring.boxes.mutual.template;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.spring.boxes.dollar.CollectionUtils;
import com.spring.boxes.dollar.ValueUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.redis.core.DefaultTypedTuple;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ZSetOperations;

/**
 * describe : 关系模板
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
public class RelationTemplate {

    /**
     * redis模版
     */
    private RedisTemplate redisTemplate;

    /**
     * 关系判断
     *
     * @param dataItem 关系内容
     * @param itemId   数据源ID
     * @param dataId   判断的单个用户
     * @return 是否存在关系
     */
    public boolean exist(DataItem dataItem, long itemId, long dataId) {
        // Both DataItem and itemId select the sorted set, so the same dataId under another type or
        // item is a separate relation.
        String key = getKey(dataItem, itemId);
        Long result = redisTemplate.opsForZSet().rank(key, dataId);
        // Redis returns no rank for a member that is absent, so a null rank means no relation.
        return result != null;
    }

    /**
     * 批量关系判断
     *
     * @param dataItem 关系内容
     * @param itemId   数据源ID
     * @param dataIds  判断的目标用户列表
     * @return 判断结果
     */
    public Map<Long, Boolean> exist(DataItem dataItem, long itemId, List<Long> dataIds) {
        // An empty or null list returns an empty map without contacting Redis.
        if (CollectionUtils.isEmpty(dataIds)) {
            return Maps.newHashMap();
        }

        // executePipelined requires the callback to return null and collects one reply per queued
        // command, in the order the commands were sent.
        List<Long> pipelined = redisTemplate.executePipelined((RedisCallback<Long>) connection -> {
            for (long dataId : dataIds) {
                String key = getKey(dataItem, itemId);
                connection.zRank(key.getBytes(), String.valueOf(dataId).getBytes());
            }
            return null;
        });
        Map<Long, Boolean> hash = Maps.newHashMapWithExpectedSize(dataIds.size());
        for (int i = 0; i < dataIds.size(); i++) {
            // Reply i belongs to dataIds.get(i); a duplicated id gives one map entry, written once
            // for each occurrence.
            hash.put(ValueUtils.val(dataIds.get(i)), pipelined.get(i) != null);
        }
        return hash;
    }


    /**
     * 添加单个用户
     *
     * @param itemId 数据源ID（基于该数据源关系构建）
     * @param dataId 数据ID
     * @return 是否添加成功
     */
    public boolean add(DataItem dataItem, long itemId, long dataId) {
        // Wraps the id in a one-element list, so the result means the id was newly added.
        return add(dataItem, itemId, Collections.singletonList(dataId));
    }


    /**
     * 添加多个用户
     *
     * @param itemId  数据源ID（基于该数据源关系构建）
     * @param dataIds 需要添加的用户列表
     * @return 是否添加成功
     */
    public boolean add(DataItem dataItem, long itemId, List<Long> dataIds) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(dataIds), "参数为空");
        // Every member added in one call shares this millisecond timestamp as its score.
        long time = System.currentTimeMillis();
        Set<ZSetOperations.TypedTuple<Long>> set = new HashSet<>();
        for (Long userId : dataIds) {
            set.add(new DefaultTypedTuple(userId, time + 0.0D));
        }
        String key = getKey(dataItem, itemId);
        // ZADD also overwrites the score of members already present but only counts new ones; for
        // example, adding [5, 6] when 5 already exists returns 1.
        Long result = redisTemplate.opsForZSet().add(key, set);
        // True only when at least one id was not already in the set.
        return ValueUtils.val(result) > 0L;
    }


    /**
     * 移除单个用户
     *
     * @param dataItem 需要移除的内容
     * @param itemId   数据源ID（基于该数据源关系构建）
     * @param dataId   需要移除的用户
     * @return 是否移除成功
     */
    public boolean remove(DataItem dataItem, long itemId, long dataId) {
        return remove(dataItem, itemId, Collections.singletonList(dataId));
    }

    /**
     * 移除多个用户
     *
     * @param dataItem 需要移除的内容
     * @param itemId   数据源ID（基于该数据源关系构建）
     * @param dataIds  需要移除的用户列表
     * @return 是否移除成功
     */
    public boolean remove(DataItem dataItem, long itemId, List<Long> dataIds) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(dataIds), "参数为空");
        String key = getKey(dataItem, itemId);
        // ZREM ignores ids that are not members and returns how many it actually removed.
        Long result = redisTemplate.opsForZSet().remove(key, dataIds.toArray());
        // False when none of the ids were present.
        return ValueUtils.val(result) > 0L;
    }


    /**
     * 查询单个关系下的用户总数
     *
     * @param dataItem 关系内容
     * @param itemId   数据源ID
     * @return 该关系下用户总数
     */
    public long total(DataItem dataItem, long itemId) {
        String key = getKey(dataItem, itemId);
        Long result = redisTemplate.opsForZSet().size(key);
        // ZCARD of a key that does not exist is 0, so an unknown relation reports zero users.
        return ValueUtils.val(result);
    }

    /**
     * 批量查询关系下的用户总数
     *
     * @param dataItem 关系内容
     * @param itemIds  数据源ID列表
     * @return 该关系下 对应的用户数量
     */
    public Map<Long, Long> total(DataItem dataItem, List<Long> itemIds) {
        // Same empty-input rule as the batch exist.
        if (CollectionUtils.isEmpty(itemIds)) {
            return Maps.newHashMap();
        }

        List<Long> pipelined = redisTemplate.executePipelined((RedisCallback<Long>) connection -> {
            for (long itemId : itemIds) {
                String key = getKey(dataItem, itemId);
                // One ZCARD per item id, all on the same DataItem, sent in a single round trip.
                connection.zCard(key.getBytes());
            }
            return null;
        });
        Map<Long, Long> hash = Maps.newHashMapWithExpectedSize(itemIds.size());
        for (int i = 0; i < itemIds.size(); i++) {
            // Counts line up with itemIds by position; a repeated item id keeps one entry.
            hash.put(ValueUtils.val(itemIds.get(i)), ValueUtils.val(pipelined.get(i)));
        }
        return hash;
    }


    /**
     * Builds the set key, for example appId 1, type "a", item "b", itemId 42 gives
     * "_u:relation:1:a:b:42"; a null DataItem fails the precondition with
     * IllegalArgumentException.
     */
    private String getKey(DataItem dataItem, long itemId) {
        Preconditions.checkArgument(Objects.nonNull(dataItem), "关系参数为空");
        return String.format("_u:relation:%s:%s:%s:%s", dataItem.getAppId(), dataItem.getType(), dataItem.getItem(), itemId);
    }

}
