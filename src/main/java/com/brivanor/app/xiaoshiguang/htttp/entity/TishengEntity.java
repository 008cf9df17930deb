/*
 * Four String fields, tid, name, score and everyday_max, all kept as text.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 提升详情
 */
public class TishengEntity {
    public String tid;
    public String name;
    public String score;
    public String everyday_max;
}
