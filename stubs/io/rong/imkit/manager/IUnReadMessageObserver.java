// Stand-in for the chat SDK's io.rong.imkit.manager.IUnReadMessageObserver: told the unread message count
// (see RongIM.addUnReadMessageCountChangedObserver).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
