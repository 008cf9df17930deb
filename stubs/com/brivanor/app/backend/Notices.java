// Stand-in for the app's backend server: the system notices other areas write to table "SystemMessage" (api.md §3.14),
// each also sent to its user through the chat server (here the chat stand-in, in the same process).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/* SystemMessage rows: to_user, status, type, type_id, send_user_id (or sender; name and head are read from that user,
 * else from send_user_name / send_user_head), content, blogs_type, blogs_img_url, blogs_video_thumb, blogs_content,
 * goods_id, goods_name, goods_img, goods_introduce, create_time. */
final class Notices {

    private static final String[] TEXTS = {"type_id", "content", "blogs_img_url", "blogs_video_thumb", "blogs_content",
            "goods_id", "goods_name", "goods_img", "goods_introduce", "create_time"};

    static void register(Backend b) {
        // Page 1 holds the newest notices; each page is sent oldest first, since the screen prepends it.
        b.on("SystemList", c -> {
            Map<String, Object> me = c.me();
            List<Map<String, Object>> rows = c.db.where("SystemMessage", "to_user", s(me, "id"));
            Collections.reverse(rows);
            List<Map<String, Object>> page = c.paged(rows);
            Collections.reverse(page);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : page) {
                String senderId = s(r, "send_user_id").isEmpty() ? s(r, "sender") : s(r, "send_user_id");
                Map<String, Object> sender = c.db.get("User", senderId);
                Map<String, Object> n = row("id", s(r, "id"), "status", i(r, "status"), "type", i(r, "type"),
                        "send_user_id", senderId,
                        "send_user_name", sender == null ? s(r, "send_user_name") : Users.name(c.db, me, sender),
                        "send_user_head", sender == null ? s(r, "send_user_head") : s(sender, "head"),
                        "blogs_type", String.valueOf(i(r, "blogs_type")));
                for (String key : TEXTS) n.put(key, s(r, key));
                list.add(n);
            }
            return Reply.ok("").with("list", list);
        });
    }

    /** Writes the notice and sends it to its user through the chat server: a SYSTEM message from user "system". */
    static void send(Db db, Map<String, Object> notice) {
        db.insert("SystemMessage", notice);
        Message message = Message.obtain("system", Conversation.ConversationType.SYSTEM,
                TextMessage.obtain(s(notice, "content")));
        message.setSenderUserId("system");
        RongIMClient.relay(s(notice, "to_user"), message);
    }
}
