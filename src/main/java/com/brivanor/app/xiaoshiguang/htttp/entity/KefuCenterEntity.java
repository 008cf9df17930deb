/*
 * Three String fields, title, question_id and url, each null until set.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * FAQ
 */
public class KefuCenterEntity {
    public String title;
    public String question_id;
    public String url;
}
