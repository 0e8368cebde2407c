// Stand-in for the SDK server's order records (not served); one in-memory order of StubServer.
package stubserver;

import com.alibaba.fastjson.JSONObject;

/** One order as the stub server keeps it; status 0 = unpaid, 1 = paid (here only by platform coins; a test may mark one paid). */
class Order {
    String orderNo;
    String outTradeNo;
    String appId;
    String account;
    String channel;
    String itemId;
    String itemName;
    double amount;
    double originalAmount;
    String couponKey = "";
    /** A platform coin recharge: coins are added when the order is paid. */
    boolean coinRecharge;
    double coins;
    int status;
    long createTime = System.currentTimeMillis() / 1000;
    long payTime;

    JSONObject toState() {
        JSONObject o = new JSONObject(true);
        o.put("order_no", orderNo);
        o.put("out_trade_no", outTradeNo);
        o.put("account", account);
        o.put("channel", channel);
        o.put("item_id", itemId);
        o.put("item_name", itemName);
        o.put("amount", amount);
        o.put("original_amount", originalAmount);
        o.put("coupon", couponKey);
        o.put("coin_recharge", coinRecharge);
        o.put("status", status);
        o.put("create_time", createTime);
        o.put("pay_time", payTime);
        return o;
    }
}
