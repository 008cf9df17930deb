package com.brivanor.app.xiaoshiguang.rong;

import io.rong.imkit.DefaultExtensionModule;

/**
 * 代替默认扩展模块的自定义模块（App.registerExtension 注册它）
 */
public class MyExtensionMoudle extends DefaultExtensionModule {
}
