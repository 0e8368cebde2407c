package stubserver;

/** Test side only: the billing stand-in never pays an order itself, so a test marks one paid here. */
public class TestPayments {

    /** Marks the order (by ORDER_NO or the game's out_trade_no) paid; pays a coin recharge into the account. */
    public static void markPaid(StubServer s, String orderNo) {
        synchronized (s) {
            Order o = s.findOrder(orderNo);
            if (o == null) throw new IllegalArgumentException("no order " + orderNo);
            if (o.status == 1) return;
            o.status = 1;
            o.payTime = System.currentTimeMillis() / 1000;
            Account a = s.accounts.get(o.account);
            if (a != null && o.coinRecharge) a.coins += o.coins;
        }
    }
}
