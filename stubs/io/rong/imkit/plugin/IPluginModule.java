// Stand-in for the chat SDK's io.rong.imkit.plugin.IPluginModule: a button of the conversation view's plugin
// bar.
package io.rong.imkit.plugin;

import android.content.Context;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    String obtainTitle(Context context);

    void onClick(RongExtension extension);
}
