package com.spring.boxes.dollar;

/**
 * describe : 取值工具
 *
 */
public class ValueUtils {

    /**
     * 取 long 值
     *
     * @param value 包装值（Redis 对不存在的 key 返回 null）
     * @return 该值，null 时为 0
     */
    public static long val(Long value) {
        return value == null ? 0L : value;
    }

}
