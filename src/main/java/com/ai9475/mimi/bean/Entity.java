package com.ai9475.mimi.bean;

/**
 * 实体类
 */
@SuppressWarnings("serial")
public abstract class Entity extends Base {

	protected int id;

	public int getId() {
		return id;
	}
}
