/*
 * Spring configuration that publishes one RelationTemplate bean built on the application's
 * RedisTemplate, so relation reads and writes go through that template's connection and
 * serializers.
 */
package com.spring.boxes.mutual;

import com.spring.boxes.mutual.template.RelationTemplate;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * describe : 关系生成
 *
 */
@Slf4j
@Configuration
@AllArgsConstructor
public class MutualAutoConfiguration {

    /**
     * The RedisTemplate is supplied by the surrounding Spring context.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Bean
    public RelationTemplate relationTemplate() {
        return new RelationTemplate(redisTemplate);
    }

}
