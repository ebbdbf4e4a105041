package cn.jiguang.analytics.android.api;

/**
 * Stand-in for the analytics SDK's purchase event.
 */
public class PurchaseEvent extends Event {

    public PurchaseEvent(String goodsId, String goodsName, double price, boolean success,
            Currency currency, String goodsType, int count) {
        super("purchase", "goodsId", goodsId, "goodsName", goodsName, "price", price,
                "success", success, "currency", currency, "goodsType", goodsType, "count", count);
    }
}
