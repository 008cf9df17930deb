// Stand-in for the chat SDK's io.rong.imkit.IExtensionModule: a module that adds plugins to the conversation
// view (registered through RongExtensionManager).
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
