package com.ai9475.mimi.bean;

import java.io.Serializable;

/**
 * 通知信息实体类
 */
@SuppressWarnings("serial")
public class Notice implements Serializable {
}
