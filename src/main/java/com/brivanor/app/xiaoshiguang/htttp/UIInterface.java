/*
 * Load calls one of these per send and passes back the caller's tag.
 */
package com.brivanor.app.xiaoshiguang.htttp;

/**
 * Load 的结果回调，from 为调用时给的标记
 */
public interface UIInterface {
    void success(String from);

    void error(String from);
}
