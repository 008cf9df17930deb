package com.brivanor.app.xiaoshiguang;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivanor.app.xiaoshiguang.fragment.JJQFragment;
import com.brivanor.app.xiaoshiguang.fragment.MainFragment;
import com.brivanor.app.xiaoshiguang.fragment.MineFragment;
import com.brivanor.app.xiaoshiguang.fragment.XiaoxiFragment;
import com.brivanor.app.xiaoshiguang.tool.NiuActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** The app's shell: splash, the main screen's tabs, chat connection and badges (jobs A1, A2, A4). */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest extends AppTest {

    @Test
    public void splashOpensMainAfterThreeSeconds() {
        SplanshActivity splash = Robolectric.buildActivity(SplanshActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<SplanshActivity> left = Robolectric.buildActivity(SplanshActivity.class).setup();
        left.pause().stop().destroy();
        ActivityController<SplanshActivity> away = Robolectric.buildActivity(SplanshActivity.class).setup();
        away.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        assertNull(shadowOf(away.get()).getNextStartedActivity());
        away.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(away.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(main, NiuActivityManager.getInstance().getMain());
        ViewPager pager = main.findViewById(R.id.vp_main);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(0, pager.getCurrentItem());
        assertShown(adapter.getItem(0), MainFragment.class);

        int[] tabs = {R.id.tv_tab_mine, R.id.tv_tab_xiaoxi, R.id.tv_tab_jjq, R.id.tv_tab_home};
        Class<?>[] shown = {MineFragment.class, XiaoxiFragment.class, JJQFragment.class, MainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(3 - i, pager.getCurrentItem());
            assertShown(adapter.getItem(3 - i), shown[i]);
        }
    }

    private static void assertShown(Fragment fragment, Class<?> type) {
        assertTrue(type.isInstance(fragment));
        assertTrue(fragment.isAdded() && fragment.getView().isShown());
        assertTrue(fragment.getUserVisibleHint());
    }

    @Test
    public void signedInMainConnectsChatAndCountsUnread() {
        User me = signIn("13900000001");
        User friend = account("13900000002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(me.id, main.user_id);

        waitFor(() -> me.id.equals(RongIM.getInstance().getCurrentUserId()), "the chat connection");
        TextView unread = main.findViewById(R.id.tv_unread);
        assertEquals(View.GONE, unread.getVisibility());

        RongIM.getInstance().receiveMessage(Message.obtain(friend.id, Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好")));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("1", unread.getText().toString());
    }
}
