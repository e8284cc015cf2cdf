/*
 * Value object naming one relation space (application, relation type, dimension), which
 * RelationTemplate joins with an item id to form a Redis key.
 */
package com.spring.boxes.mutual.template;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals/hashCode, constructors and a builder.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DataItem implements Serializable {
    @ApiModelProperty("应用编号")
    private long appId;
    @ApiModelProperty("关系类型")
    private String type;
    @ApiModelProperty("关系维度")
    private String item;
}
