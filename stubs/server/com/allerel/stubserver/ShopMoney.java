package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The wallet side of the stand-in server: the account (balance is the user's balance that the pay
 * flow also spends), the cash account (a type still empty is set as given; changing one that is set
 * needs the login password and an SMS code), cash-out requests that take from the balance, and the
 * cash-out and refund records; and the daily sign-in
 * (one a day, this week's strip, the coupons shown with the ones the user holds).
 */
public class ShopMoney {
    static class Account {
        String alipayAccount = "", alipayName = "", wxAccount = "", lastAccountType = "", code;
        final List<JsonObject> takes = new ArrayList<>();
    }

    private static final Map<Shop.User, Account> accounts = new IdentityHashMap<>();
    private static final Random random = new Random();
    private static int nextId = 1;

    public static synchronized Account of(Shop.User u) {
        Account a = accounts.get(u);
        if (a == null) accounts.put(u, a = new Account());
        return a;
    }

    /** The SMS code last sent for the user's cash account, as the user's phone shows it. */
    public static synchronized String code(Shop.User u) {
        return of(u).code;
    }

    /** The cash-out records the server holds for the user. */
    public static synchronized List<JsonObject> takes(Shop.User u) {
        return of(u).takes;
    }

    /** The account as the app reads it. */
    public static synchronized JsonObject account(Shop.User u) {
        Account a = of(u);
        return Shop.obj("accountId", "A" + Shop.s(u.info, "userId"), "userId", Shop.s(u.info, "userId"),
                "accountBalance", Shop.money(u.balance), "balance", Shop.money(u.balance), "alipayAccount", a.alipayAccount,
                "alipayName", a.alipayName, "wxAccount", a.wxAccount, "lastAccountType", a.lastAccountType, "accountState", 1);
    }

    static synchronized JsonObject sendCode(Shop.User u) {
        of(u).code = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("[stub] wallet sms code " + of(u).code + " to " + Shop.s(u.info, "phone"));
        return null;
    }

    /** Sets the cash account; changing a type already set needs the login password (md5) and the SMS code sent last. */
    static synchronized JsonObject update(Shop.User u, Map<String, String> p) {
        Account a = of(u);
        if (!empty("1".equals(p.get("lastAccountType")) ? a.wxAccount : a.alipayAccount)) {
            if (empty(p.get("userPassword"))) throw new Shop.Fail("1003", "请输入密码");
            if (!p.get("userPassword").equalsIgnoreCase(u.pwd)) throw new Shop.Fail("1006", "登录密码错误");
            if (empty(p.get("code")) || !p.get("code").equals(a.code)) throw new Shop.Fail("1005", "验证码错误或已失效");
        }
        if ("1".equals(p.get("lastAccountType"))) {
            if (empty(p.get("wxAccount"))) throw new Shop.Fail("1012", "请输入提现账号");
            a.wxAccount = p.get("wxAccount");
        } else {
            if (empty(p.get("alipayAccount")) || empty(p.get("alipayName"))) throw new Shop.Fail("1012", "请输入提现账号");
            a.alipayAccount = p.get("alipayAccount");
            a.alipayName = p.get("alipayName");
        }
        a.lastAccountType = p.get("lastAccountType");
        a.code = null;
        return account(u);
    }

    /** A cash-out of "balance" to the Alipay account: taken from the balance at once. */
    static synchronized JsonObject take(Shop.User u, Map<String, String> p) {
        Account a = of(u);
        double amount;
        try {
            amount = Double.parseDouble(p.get("balance"));
        } catch (Exception e) {
            throw new Shop.Fail("1013", "请正确输入提现金额");
        }
        if (amount <= 0) throw new Shop.Fail("1013", "请正确输入提现金额");
        if (empty(a.alipayAccount)) throw new Shop.Fail("1014", "请先设置提现账户");
        if (amount > u.balance + 1e-9) throw new Shop.Fail("1015", "余额不足");
        u.balance -= amount;
        Date now = new Date();
        a.takes.add(0, Shop.obj("id", nextId++, "balance", Shop.money(amount), "account", a.alipayAccount, "accountType", 2,
                "statusStr", "处理中", "remark", "提现到支付宝", "addTime", now.getTime(),
                "displayTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now)));
        return account(u);
    }

    /** The cash-out records grouped by day, newest first. */
    static synchronized JsonArray takeList(Shop.User u) {
        JsonArray out = new JsonArray();
        JsonObject day = null;
        for (JsonObject t : of(u).takes) {
            String date = Shop.s(t, "displayTime").substring(0, 10);
            if (day == null || !date.equals(Shop.s(day, "displayDate"))) {
                day = Shop.obj("id", out.size() + 1, "displayDate", date, "totalBalance", "0.00", "itemList", new JsonArray());
                out.add(day);
            }
            day.getAsJsonArray("itemList").add(t);
            day.addProperty("totalBalance", Shop.money(day.get("totalBalance").getAsDouble() + t.get("balance").getAsDouble()));
        }
        return out;
    }

    private static final Map<Shop.User, java.util.Set<String>> signs = new IdentityHashMap<>();

    /** The days (yyyy-MM-dd) the user has signed in on. */
    public static synchronized java.util.Set<String> signs(Shop.User u) {
        java.util.Set<String> days = signs.get(u);
        if (days == null) signs.put(u, days = new java.util.TreeSet<>());
        return days;
    }

    /** This week's sign-in strip (Monday first), the days signed, and the coupons with the ones the user holds. */
    static synchronized JsonObject signInfo(Shop.User u, JsonObject data) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setFirstDayOfWeek(java.util.Calendar.MONDAY);
        c.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.MONDAY);
        JsonArray week = new JsonArray();
        for (int i = 0; i < 7; i++, c.add(java.util.Calendar.DATE, 1)) week.add(signs(u).contains(day(c.getTime())) ? "1" : "0");
        JsonArray coupons = new JsonArray();
        for (com.google.gson.JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject t = e.getAsJsonObject();
            boolean got = false;
            for (JsonObject h : u.coupons) got |= Shop.s(h, "couponSid").equals(Shop.s(t, "couponSid"));
            coupons.add(Shop.obj("couponId", Shop.s(t, "couponSid"), "couponPrice", Shop.s(t, "couponPrice"), "couponTitle",
                    Shop.s(t, "couponTitle"), "couponDesc", Shop.s(t, "couponDesc"), "alreadyGot", got ? "1" : "0"));
        }
        return Shop.obj("signButtonEnable", signs(u).contains(day(new Date())) ? "0" : "1", "signCount",
                String.valueOf(signs(u).size()), "alreadySignDateList", week, "couponList", coupons);
    }

    static synchronized JsonObject sign(Shop.User u) {
        if (!signs(u).add(day(new Date()))) throw new Shop.Fail("1901", "今日已签到");
        return null;
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
