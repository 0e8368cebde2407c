// Stand-in for the SDK server's billing endpoints (not served); orders stay unpaid (only a test may mark one paid), except those paid from an account's platform coins.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Pay config, orders, platform coins and coupons. */
class PayApi {

    /** Pay channel numbers the SDK config hands out (Constants.*_PAY_CHANNEL_NO). */
    static final int ALI_CHANNEL = 1, WX_CHANNEL = 2, PC_CHANNEL = 3;
    /** 10 platform coins are 1 CNY. */
    static final int COINS_PER_YUAN = 10;

    static void register(StubServer s) {
        s.route("/api/getPayConfig", r -> payConfig(s, s.auth(r)));
        s.route("/api/getPcRechargeGears", r -> payConfig(s, s.auth(r)));
        s.route("/api/getPcBalance", r -> {
            Account a = s.auth(r);
            JSONObject o = new JSONObject(true);
            o.put("platform_balance", (int) a.coins);
            o.put("need_coin", coinsFor(r.doubleParam("amount")));
            return o;
        });
        s.route("/api/getPcCoupon", r -> {
            Account a = s.auth(r);
            double amount = r.param("original_amount").isEmpty() ? Double.MAX_VALUE : r.doubleParam("original_amount");
            JSONArray list = new JSONArray();
            for (JSONObject c : a.coupons) {
                if (c.getIntValue("used") == 0 && c.getDoubleValue("min_amount") <= amount) list.add(couponItem(c));
            }
            return list;
        });
        s.route("/pay/indentCheck", r -> {
            checkPayer(s, r.param("site_uid"), r.doubleParam("amount"));
            return null;
        });
        s.route("/pay/getPayResult", r -> createOrder(s, r));
        s.route("/pay/querySdkIndent", r -> orderStatus(s.orders.get(r.need("order_no", "缺少订单号"))));
        s.route("/pay/queryGameIndent", r -> {
            String out = r.need("out_trade_no", "缺少订单号");
            Order found = null;
            for (Order o : s.orders.values()) if (out.equals(o.outTradeNo)) found = o;
            return orderStatus(found);
        });
    }

    /** PayConfigBean / PcRechargeGearsBean data: pay types, H5 page, platform coin block, coupon switch. */
    static JSONObject payConfig(StubServer s, Account a) {
        JSONObject platform = new JSONObject(true);
        JSONArray levels = new JSONArray();
        for (int level : s.chargeLevels) levels.add(String.valueOf(level));
        platform.put("charge_item", levels);
        platform.put("notify_url", s.getBaseUrl() + "/pay/coinNotify");
        platform.put("is_platform_coin", s.platformCoin);
        platform.put("is_pay_platform_coin2", 0);
        platform.put("balance", (int) a.coins);
        JSONObject coupon = new JSONObject(true);
        int usable = 0;
        for (JSONObject c : a.coupons) if (c.getIntValue("used") == 0) usable++;
        coupon.put("is_coupon", usable > 0 ? 1 : 0);
        JSONObject o = new JSONObject(true);
        o.put("pay_type", new JSONArray(new java.util.ArrayList<>(s.payTypes)));
        o.put("h5_pay", s.getBaseUrl() + "/page/h5pay");
        o.put("platform", platform);
        o.put("coupon", coupon);
        return o;
    }

    static JSONObject couponItem(JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "cdkey", "name", "reduce", "min_amount", "end_time"}) o.put(k, c.getString(k));
        return o;
    }

    static int coinsFor(double yuan) {
        return (int) Math.round(yuan * COINS_PER_YUAN);
    }

    /** The payer must exist and be real-name certified (407); minors have per-order limits. */
    static Account checkPayer(StubServer s, String siteUid, double amount) {
        Account a = s.accounts.get(siteUid);
        if (a == null) throw new StubServer.Fail(401, "用户不存在，请重新登录");
        if (!a.certified()) throw new StubServer.Fail(407, "根据国家规定，充值前请先完成实名认证");
        AccountApi.fillAge(a);
        if (a.age < 8) throw new StubServer.Fail(400, "未满8周岁的用户不能充值");
        if (a.age < 16 && amount > 50) throw new StubServer.Fail(400, "未满16周岁的用户单次充值不能超过50元");
        if (a.age < 18 && amount > 100) throw new StubServer.Fail(400, "未满18周岁的用户单次充值不能超过100元");
        return a;
    }

    static Object createOrder(StubServer s, StubServer.Req r) {
        double amount = r.doubleParam("amount");
        if (amount < 0) throw new StubServer.Fail(400, "金额错误");
        Account a = checkPayer(s, r.param("site_uid"), amount);
        String outTradeNo = r.need("out_trade_no", "缺少游戏订单号");
        for (Order o : s.orders.values()) {
            if (outTradeNo.equals(o.outTradeNo) && o.status != 0) throw new StubServer.Fail(400, "该订单已支付");
        }
        int channel = r.intParam("channel", 0);
        if (channel != ALI_CHANNEL && channel != WX_CHANNEL && channel != PC_CHANNEL) throw new StubServer.Fail(400, "不支持的支付方式");
        Order o = new Order();
        o.account = a.account;
        o.outTradeNo = outTradeNo;
        o.appId = r.param("app_id");
        o.channel = channel == ALI_CHANNEL ? "alipay" : channel == WX_CHANNEL ? "wechat" : "platform_coin";
        o.itemId = r.param("item_id");
        o.itemName = r.param("item_name");
        o.amount = amount;
        o.originalAmount = r.param("original_amount").isEmpty() ? amount : r.doubleParam("original_amount");
        if (o.itemId.startsWith("pc_")) {
            // a platform coin recharge: item "pc_<coins>"
            o.coinRecharge = true;
            try {
                o.coins = Double.parseDouble(o.itemId.substring(3));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail(400, "充值档位错误");
            }
            if (channel == PC_CHANNEL) throw new StubServer.Fail(400, "平台币不能用于充值平台币");
        }
        JSONObject coupon = useCoupon(a, r.param("coupon"), o);
        if (channel == PC_CHANNEL) {
            int need = coinsFor(amount);
            if (a.coins < need) throw new StubServer.Fail(409, "平台币余额不足，请先充值");
            a.coins -= need;
            o.status = 1;
            o.payTime = System.currentTimeMillis() / 1000;
        }
        if (coupon != null) coupon.put("used", 1);
        o.orderNo = "AW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.randomDigits(6);
        s.orders.put(o.orderNo, o);
        return payResult(s, o);
    }

    /** Checks the coupon an order names (unused, its minimum met, amount = original - reduce); null when none. */
    static JSONObject useCoupon(Account a, String couponJson, Order o) {
        if (couponJson.isEmpty()) return null;
        String cdkey = JSON.parseObject(couponJson).getString("cdkey");
        if (cdkey == null || cdkey.isEmpty()) return null;
        for (JSONObject c : a.coupons) {
            if (!cdkey.equals(c.getString("cdkey"))) continue;
            if (c.getIntValue("used") != 0) throw new StubServer.Fail(400, "代金券已使用");
            if (o.originalAmount < c.getDoubleValue("min_amount")) throw new StubServer.Fail(400, "未达到代金券使用金额");
            double expect = Math.max(0, o.originalAmount - c.getDoubleValue("reduce"));
            if (Math.abs(expect - o.amount) > 0.001) throw new StubServer.Fail(400, "订单金额与代金券不符");
            o.couponKey = cdkey;
            return c;
        }
        throw new StubServer.Fail(400, "代金券不存在");
    }

    /** PayResultBean.DataBean: the order number and what the chosen client needs to start paying. */
    static JSONObject payResult(StubServer s, Order o) {
        JSONObject d = new JSONObject(true);
        d.put("ORDER_NO", o.orderNo);
        if (o.channel.equals("alipay")) {
            d.put("PAY_INFO", "out_trade_no=" + o.orderNo + "&total_amount=" + o.amount + "&subject=" + o.itemName);
        } else if (o.channel.equals("wechat")) {
            String nonce = StubServer.md5(o.orderNo).substring(0, 16);
            String ts = String.valueOf(o.createTime);
            // The prepay id is derived here from the order number alone, while a real WeChat Pay
            // prepay id is issued by WeChat's unified order call, so the WeChat client cannot
            // complete a payment with this one.
            String prepay = "wx" + StubServer.md5("prepay" + o.orderNo).substring(0, 28);
            d.put("appid", StubServer.wxAppId(o.appId));
            d.put("partnerid", "1900000109");
            d.put("prepayid", prepay);
            d.put("package", "Sign=WXPay");
            d.put("noncestr", nonce);
            d.put("timestamp", ts);
            // This sign is an MD5 of only prepayid, noncestr and timestamp, with no merchant key,
            // whereas WeChat Pay signs all six app fields, sorted by name, together with the
            // merchant key.
            d.put("sign", StubServer.md5("prepayid=" + prepay + "&noncestr=" + nonce + "&timestamp=" + ts).toUpperCase());
        }
        return d;
    }

    /** IndentStatusBean.DataBean; 400 when there is no such order. */
    static JSONObject orderStatus(Order o) {
        if (o == null) throw new StubServer.Fail(400, "订单不存在");
        JSONObject d = new JSONObject(true);
        d.put("order_no", o.orderNo);
        d.put("out_trade_no", o.outTradeNo);
        d.put("amount", String.valueOf(o.amount));
        d.put("status", o.status);
        return d;
    }
}
