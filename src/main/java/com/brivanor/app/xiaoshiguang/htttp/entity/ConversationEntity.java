/*
 * One conversation entry: id, name and head as text, type as int.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 对话
 */
public class ConversationEntity {
    public String id;
    public String name;
    public String head;
    public int type;
}
