// Stand-in for the chat SDK's io.rong.callkit.RongCallKit (audio/video calls). Calls are a device service that
// is not rebuilt here: it only keeps the group member provider that a call would ask.
package io.rong.callkit;

import java.util.ArrayList;

public class RongCallKit {
    public interface GroupMembersProvider {
        Void getMemberList(String groupId, OnGroupMembersResult result);
    }

    public interface OnGroupMembersResult {
        void onGotMemberList(ArrayList<String> members);
    }

    private static GroupMembersProvider groupMembersProvider;

    public static void setGroupMemberProvider(GroupMembersProvider provider) {
        groupMembersProvider = provider;
    }

    public static GroupMembersProvider getGroupMemberProvider() {
        return groupMembersProvider;
    }
}
