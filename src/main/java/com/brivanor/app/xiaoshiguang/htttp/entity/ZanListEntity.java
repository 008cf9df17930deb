/*
 * The nested static class mirrors the reply's data object; both data and zan_list start as null.
 */
package com.brivanor.app.xiaoshiguang.htttp.entity;

import java.util.ArrayList;

/**
 * 交际圈点赞后的回复：data.zan_list 为最新的点赞列表
 */
public class ZanListEntity {
    public ZanListData data;

    public static class ZanListData {
        public ArrayList<JJQZanEntity> zan_list;
    }
}
