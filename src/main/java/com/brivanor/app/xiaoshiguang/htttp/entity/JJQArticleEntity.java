/*
 * Article summary nested in JJQXiaoxiEntity.article_info; type is an int that defaults to 0.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

/**
 * 文章
 */
public class JJQArticleEntity {
    public String article_id;
    public String content;
    public int type;
    public String img_url;
    public String video_thumb;
}
