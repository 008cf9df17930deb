// Stand-in for the chat SDK's io.rong.sight.SightExtensionModule (short video). Recording is a device service
// that is not rebuilt here, so the module adds no plugin.
package io.rong.sight;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class SightExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return new ArrayList<>();
    }
}
