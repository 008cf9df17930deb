/*
 * Carries an ArrayList of DizhiEntity in list, which stays null if it is never assigned.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;
import com.brivanor.app.xiaoshiguang.htttp.entity.DizhiEntity;

import java.util.ArrayList;

public class DizhiResult extends HttpResult{
    public ArrayList<DizhiEntity> list;
}
