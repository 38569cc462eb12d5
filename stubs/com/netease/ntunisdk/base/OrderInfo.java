package com.netease.ntunisdk.base;

/** Stand-in for the UniSDK sign-in/payment SDK: one order of a product, with the id and paid state the SDK gives it. */
public class OrderInfo {
    private final String productId;
    private final int count;
    private String orderId;
    private boolean paid;

    public OrderInfo(String productId, int count) {
        this.productId = productId;
        this.count = count;
    }

    public String getProductId() {
        return productId;
    }

    public int getCount() {
        return count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
