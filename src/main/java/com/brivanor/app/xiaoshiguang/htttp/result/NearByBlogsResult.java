/*
 * Holds an ArrayList of HomeFujinDongtaiEntity under list; the field is null until assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.HomeFujinDongtaiEntity;

import java.util.ArrayList;

public class NearByBlogsResult extends HttpResult{
    public ArrayList<HomeFujinDongtaiEntity> list;
}
