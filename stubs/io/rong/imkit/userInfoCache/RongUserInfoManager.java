// Stand-in for the chat SDK's io.rong.imkit.userInfoCache.RongUserInfoManager: the user and group info caches,
// filled by refreshUserInfoCache/refreshGroupInfoCache and, on a miss, by the app's info providers.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    private RongIM.UserInfoProvider userInfoProvider;
    private RongIM.GroupInfoProvider groupInfoProvider;
    private boolean cacheUserInfo;
    private boolean cacheGroupInfo;

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /** Cached, else asked of the provider (which may answer null and refresh the cache later). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = users.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) {
                users.put(userId, info);
            }
        }
        return info;
    }

    public Group getGroupInfo(String groupId) {
        Group group = groups.get(groupId);
        if (group == null && groupInfoProvider != null) {
            group = groupInfoProvider.getGroupInfo(groupId);
            if (group != null && cacheGroupInfo) {
                groups.put(groupId, group);
            }
        }
        return group;
    }

    /** A member as seen in a group: no group nicknames here, so the user's own info. */
    public UserInfo getGroupUserInfo(String groupId, String userId) {
        return getUserInfo(userId);
    }

    // The setters below are the stand-in's own, used by RongIM.

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
        cacheUserInfo = cache;
    }

    public void setGroupInfoProvider(RongIM.GroupInfoProvider provider, boolean cache) {
        groupInfoProvider = provider;
        cacheGroupInfo = cache;
    }

    public void setUserInfo(UserInfo info) {
        users.put(info.getUserId(), info);
    }

    public void setGroupInfo(Group group) {
        groups.put(group.getId(), group);
    }

    public void clear() {
        users.clear();
        groups.clear();
        userInfoProvider = null;
        groupInfoProvider = null;
    }
}
