/*
 * Carries current and next level data: levels and upgrade_num are strings, while scores, sex and
 * level codes are ints.
 */
package com.brivanor.app.xiaoshiguang.htttp.result;

import com.brivanor.app.xiaoshiguang.htttp.HttpResult;

public class CheckLevelResult extends HttpResult{
    public String now_level;
    public int now_score;
    public String upgrade_num;
    public String next_level;
    public int next_score;
    public int user_sex;
    public int user_level;
}
