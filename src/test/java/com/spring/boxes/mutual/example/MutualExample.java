/*
 * Starts a Spring Boot application, takes the RelationTemplate from the context, and runs one pass
 * of add, exist, total and remove for subject 42 with ids 7, 8 and 9, logging each result. It also
 * supplies a RedisTemplate bean with string keys and string-form values. The test class uses this
 * class as its boot configuration.
 */
package com.spring.boxes.mutual.example;

import com.spring.boxes.mutual.template.DataItem;
import com.spring.boxes.mutual.template.RelationTemplate;

import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * describe : 示例应用，RelationTemplate 由自动配置注册后从容器取得
 *
 */
@Slf4j
@SpringBootApplication
public class MutualExample {

    /**
     * 应用提供的 redisTemplate：key 为字符串，value 按 toString 写入
     *
     * @param connectionFactory Redis 连接
     * @return redis模版
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        // Values are written as their string form, so a Long 7 is stored as the text 7 and a
        // StringRedisTemplate can read it back.
        template.setValueSerializer(new GenericToStringSerializer<>(Object.class));
        return template;
    }

    /**
     * 添加、判断、统计并移除一组关系
     *
     * @param args 启动参数
     */
    public static void main(String[] args) {
        // Try-with-resources closes the context once the calls finish, so the application exits
        // instead of staying up.
        try (ConfigurableApplicationContext context = SpringApplication.run(MutualExample.class, args)) {
            RelationTemplate relationTemplate = context.getBean(RelationTemplate.class);
            // The test expects appId, type and item to appear in this order in the key prefix
            // "_u:relation:1:follow:user:".
            DataItem dataItem = DataItem.builder().appId(1L).type("follow").item("user").build();
            List<Long> dataIds = Arrays.asList(7L, 8L, 9L);
            log.info("add {}: {}", dataIds, relationTemplate.add(dataItem, 42L, dataIds));
            log.info("exist 7: {}", relationTemplate.exist(dataItem, 42L, 7L));
            // The list form returns a map from each id to whether it is present; 10 is never
            // added, so it maps to false.
            log.info("exist [7, 10]: {}", relationTemplate.exist(dataItem, 42L, Arrays.asList(7L, 10L)));
            log.info("total 42: {}", relationTemplate.total(dataItem, 42L));
            // Each subject maps to its own count; 43 has no relations here, so the test expects 0
            // for such a subject.
            log.info("total [42, 43]: {}", relationTemplate.total(dataItem, Arrays.asList(42L, 43L)));
            // Removing all three ids leaves subject 42 with no relations when the run ends.
            log.info("remove {}: {}", dataIds, relationTemplate.remove(dataItem, 42L, dataIds));
        }
    }

}
