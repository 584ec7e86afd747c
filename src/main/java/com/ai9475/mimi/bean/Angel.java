package com.ai9475.mimi.bean;

/**
 * 天使实体类
 */
@SuppressWarnings("serial")
public class Angel extends Entity {
}
