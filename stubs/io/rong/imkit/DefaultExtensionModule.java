// Stand-in for the chat SDK's io.rong.imkit.DefaultExtensionModule, registered from the start. The kit's own
// media plugins (image, file, ...) are not rebuilt, so it adds none.
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class DefaultExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
