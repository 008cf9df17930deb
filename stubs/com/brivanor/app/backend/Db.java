// Stand-in for the app's backend server: its records, kept in memory.
package com.brivanor.app.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Named tables of rows (Map<String,Object>), in insertion order (so reversed = newest first).
 * Table names are the record names of api.md §2 and row keys its field names, so every area reads the same rows:
 *   User (id, phone, password, pay_pass, name, head, gao_head, sex, birthday, astro, job, explain, signature, province,
 *         city, area, score, vip, vip_end "yyyy-MM-dd", my_grade, phone_at … company_at, lat, lng, login_time,
 *         create_time, place_id, rong_token), Token (token, user_id, create_time), SmsCode (phone, purpose, code),
 *   Friendship (user_id, friend_id, remark_name), Apply, Group (group_id …), GroupMember, GroupType, Post (id, user_id,
 *   type, img_list, is_nearby …), PostLike, ArticleComment, ArticleMessage, Comment, Reply, Shop (id, user_id, shop_name,
 *   logo, classify, introduce, lat, lng, is_open, sales …), ShopFollow, Goods (goods_id, shop_id, price, is_show …),
 *   ShopBlog, Order (order_id …), Review, Wallet, WalletLog, BankCard, Withdrawal, Payment, Address, CompanyAuth, IdCard,
 *   SystemMessage, Report, Opinion, Banner, ScoreLog (user_id, tid, score, day).
 * Ids are numeric strings under the record's id key (idKey: "group_id" for Group, "goods_id" for Goods …, else "id");
 * User ids start at 10001, the others at 1. Lists (e.g. Post.img_list) are java.util.List<String>; Db.list also reads a
 * comma string. Flags and counters may be Integer or numeric String: read them with Db.i / Db.d, texts with Db.s.
 */
public final class Db {

    private static final Map<String, String> ID_KEYS = new HashMap<>();

    static {
        String[] keys = {"Group", "group_id", "Goods", "goods_id", "Order", "order_id", "Apply", "apply_id",
                "Address", "location_id", "BankCard", "bank_id", "ShopFollow", "follow_id", "Comment", "comment_id",
                "ArticleComment", "comment_id", "Reply", "reply_id", "ArticleMessage", "message_id", "Token", "token"};
        for (int k = 0; k < keys.length; k += 2) ID_KEYS.put(keys[k], keys[k + 1]);
    }

    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> next = new HashMap<>();

    public static String idKey(String table) {
        String key = ID_KEYS.get(table);
        return key == null ? "id" : key;
    }

    /** The live rows of a table (created empty on first use). */
    public List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = tables.get(table);
        if (rows == null) tables.put(table, rows = new ArrayList<>());
        return rows;
    }

    /** Adds the row, giving it the next id under idKey(table) unless it already has one; returns the row. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        String key = idKey(table);
        if (s(row, key).isEmpty()) {
            Long id = next.get(table);
            if (id == null) id = table.equals("User") ? 10001L : 1L;
            next.put(table, id + 1);
            row.put(key, String.valueOf(id));
        }
        rows(table).add(row);
        return row;
    }

    /** The row whose id key equals id, or null. */
    public Map<String, Object> get(String table, Object id) {
        return find(table, idKey(table), id);
    }

    /** The first row whose keys equal the given values (compared as text), or null. */
    public Map<String, Object> find(String table, Object... keyValues) {
        for (Map<String, Object> r : rows(table)) if (matches(r, keyValues)) return r;
        return null;
    }

    /** All rows whose keys equal the given values (compared as text), oldest first. */
    public List<Map<String, Object>> where(String table, Object... keyValues) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(table)) if (matches(r, keyValues)) out.add(r);
        return out;
    }

    /** Removes the matching rows; returns how many. */
    public int delete(String table, Object... keyValues) {
        List<Map<String, Object>> gone = where(table, keyValues);
        rows(table).removeAll(gone);
        return gone.size();
    }

    private static boolean matches(Map<String, Object> r, Object[] keyValues) {
        for (int k = 0; k + 1 < keyValues.length; k += 2)
            if (!s(r, (String) keyValues[k]).equals(String.valueOf(keyValues[k + 1]))) return false;
        return true;
    }

    /** A new row from key, value, key, value … */
    public static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k + 1 < keyValues.length; k += 2) r.put((String) keyValues[k], keyValues[k + 1]);
        return r;
    }

    public static String s(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    public static double d(Map<String, Object> row, String key) {
        try {
            return Double.parseDouble(s(row, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int i(Map<String, Object> row, String key) {
        return (int) d(row, key);
    }

    /** A list field as a new List<String> (never null); a comma string is split. */
    @SuppressWarnings("unchecked")
    public static List<String> list(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        List<String> out = new ArrayList<>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) if (o != null && !String.valueOf(o).isEmpty()) out.add(String.valueOf(o));
        } else if (v != null) {
            for (String p : Arrays.asList(String.valueOf(v).split(","))) if (!p.trim().isEmpty()) out.add(p.trim());
        }
        return out;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd" */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
