// Stand-in for the app's backend server: wallet, pay password, bank cards and withdrawals (api.md §3.11).
package com.brivanor.app.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.brivanor.app.backend.Db.d;
import static com.brivanor.app.backend.Db.i;
import static com.brivanor.app.backend.Db.row;
import static com.brivanor.app.backend.Db.s;

/*
 * Wallet (user_id, balance); WalletLog (user_id, type "1" spent / "2" received / "3" withdrawn, type_name, money,
 * add_or_del 1 in / 2 out, create_time); BankCard (bank_id, user_id, bank_name, bank_city, bank_account_no,
 * bank_account_name, bank_account_type, bank_card_type); Withdrawal (user_id, bank_id, money, status 0 pending,
 * create_time); PassKey (user_id, pass_key): the one-time key of CheckPayPassCode that SetPayPass takes.
 */
public final class Wallet {

    static void register(Backend b) {
        b.on("UserSetInfo", c -> Reply.ok("").with("is_pass", hasPayPass(c.me()) ? 1 : 0));
        b.on("CheckPayPassCode", c -> {
            Map<String, Object> me = c.me();
            if (!Users.checkCode(c.db, s(me, "phone"), "reset", c.str("code"))) throw new Fail("验证码错误");
            c.db.delete("SmsCode", "phone", s(me, "phone"), "purpose", "reset");
            c.db.delete("PassKey", "user_id", s(me, "id"));
            String key = UUID.randomUUID().toString().replace("-", "");
            c.db.insert("PassKey", row("user_id", s(me, "id"), "pass_key", key));
            return Reply.ok("验证成功").with("pass_key", key);
        });
        b.on("SetPayPass", c -> {
            Map<String, Object> me = c.me();
            if (c.str("pass_key").isEmpty() || c.db.find("PassKey", "user_id", s(me, "id"), "pass_key", c.str("pass_key")) == null)
                throw new Fail("验证已失效，请重新获取验证码");
            if (!c.str("newpass").matches("\\d{6}")) throw new Fail("支付密码须为6位数字");
            c.db.delete("PassKey", "user_id", s(me, "id"));
            me.put("pay_pass", c.str("newpass"));
            return Reply.ok("支付密码设置成功");
        });
        b.on("MyWallet", c -> {
            String id = s(c.me(), "id");
            List<Map<String, Object>> logs = new ArrayList<>();
            for (Map<String, Object> l : c.db.where("WalletLog", "user_id", id))
                if (c.num("type") != 2 || s(l, "type").equals("3")) logs.add(l);
            Collections.reverse(logs);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : c.paged(logs))
                out.add(row("type", s(l, "type"), "type_name", s(l, "type_name"), "money", money(d(l, "money")),
                        "add_or_del", i(l, "add_or_del"), "create_time", s(l, "create_time")));
            double unsettled = 0;
            for (Map<String, Object> o : Orders.unsettled(c.db, id)) unsettled += d(o, "money");
            return Reply.ok("").with("list", row("money", money(balance(c.db, id)), "account_money", money(unsettled),
                    "log_list", out));
        });
        b.on("MyNOAccountList", c -> Reply.ok("").with("list", Orders.listRows(c, Orders.unsettled(c.db, s(c.me(), "id")))));
        b.on("MyBankList", c -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> card : c.db.where("BankCard", "user_id", s(c.me(), "id"))) {
                String no = s(card, "bank_account_no");
                out.add(row("bank_id", s(card, "bank_id"), "bank_name", s(card, "bank_name"),
                        "bank_account_no", no.substring(Math.max(0, no.length() - 4)),
                        "bank_card_type", s(card, "bank_card_type")));
            }
            return Reply.ok("").with("list", out);
        });
        b.on("DeleteBank", c -> {
            if (c.db.delete("BankCard", "bank_id", c.str("bank_id"), "user_id", s(c.me(), "id")) == 0)
                throw new Fail("银行卡不存在");
            return Reply.ok("删除成功");
        });
        b.on("AddOrSaveBank", c -> {
            Map<String, Object> me = c.me();
            String no = c.str("bank_account_no").replace(" ", "");
            if (c.str("bank_name").trim().isEmpty() || c.str("bank_city").trim().isEmpty()
                    || c.str("bank_account_name").trim().isEmpty()) throw new Fail("请填写完整的银行卡信息");
            if (!no.matches("\\d{12,19}")) throw new Fail("请输入正确的银行卡号");
            if (!c.str("bank_account_type").matches("personal|corporate")) throw new Fail("请选择账户类型");
            if (!c.str("bank_card_type").matches("debit|credit|unit")) throw new Fail("请选择银行卡类型");
            Map<String, Object> card = c.db.find("BankCard", "user_id", s(me, "id"), "bank_account_no", no);
            if (card == null) card = c.db.insert("BankCard", row("user_id", s(me, "id"), "bank_account_no", no));
            card.put("bank_name", c.str("bank_name").trim());
            card.put("bank_city", c.str("bank_city").trim());
            card.put("bank_account_name", c.str("bank_account_name").trim());
            card.put("bank_account_type", c.str("bank_account_type"));
            card.put("bank_card_type", c.str("bank_card_type"));
            me.put("bank_at", 1);
            return Reply.ok("银行卡绑定成功");
        });
        b.route("/Home/ysdf/create", c -> {
            Map<String, Object> me = c.me();
            Map<String, Object> card = c.db.find("BankCard", "bank_id", c.str("bank_id"), "user_id", s(me, "id"));
            if (card == null) throw new Fail("请选择银行卡");
            if (!c.str("money").trim().matches("\\d+(\\.\\d{1,2})?") || c.dbl("money") <= 0) throw new Fail("请输入正确的提现金额");
            checkPayPass(me, c.str("pass"));
            double money = round(c.dbl("money"));
            spend(c.db, s(me, "id"), money, "3", "提现");
            c.db.insert("Withdrawal", row("user_id", s(me, "id"), "bank_id", s(card, "bank_id"), "money", money,
                    "status", 0, "create_time", Db.now()));
            return Reply.ok("提现申请已提交");
        });
    }

    /** "12.50" */
    static String money(double v) {
        return String.format(Locale.US, "%.2f", round(v));
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static boolean hasPayPass(Map<String, Object> u) {
        return !s(u, "pay_pass").isEmpty();
    }

    static void checkPayPass(Map<String, Object> u, String pass) {
        if (!hasPayPass(u)) throw new Fail("请先设置支付密码");
        if (!s(u, "pay_pass").equals(pass)) throw new Fail("支付密码错误");
    }

    static double balance(Db db, String userId) {
        return d(db.find("Wallet", "user_id", userId), "balance");
    }

    /** Adds money (negative = takes it) to the user's balance and logs it. */
    static void add(Db db, String userId, double money, String type, String typeName) {
        Map<String, Object> w = db.find("Wallet", "user_id", userId);
        if (w == null) w = db.insert("Wallet", row("user_id", userId, "balance", 0.0));
        w.put("balance", round(d(w, "balance") + money));
        db.insert("WalletLog", row("user_id", userId, "type", type, "type_name", typeName, "money", round(Math.abs(money)),
                "add_or_del", money >= 0 ? 1 : 2, "create_time", Db.now()));
    }

    /** Takes money from the balance (fails with 余额不足); type "1" for payments. */
    static void spend(Db db, String userId, double money, String typeName) {
        spend(db, userId, money, "1", typeName);
    }

    private static void spend(Db db, String userId, double money, String type, String typeName) {
        if (balance(db, userId) < round(money)) throw new Fail("余额不足");
        add(db, userId, -round(money), type, typeName);
    }
}
