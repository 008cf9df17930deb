/*
 * One like entry with head, name and user_id, the element of zan_list in JJQDetailEntity and
 * JiaoJiQuanEntity.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 交际网赞
 */
public class JJQZanEntity {
    public String head;
    public String name;
    public String user_id;
}
