/*
 * Mutable result holder, filled through setters and handed to AllInPayListener.finish. extension
 * stays a raw JSON string that readers parse themselves, and productID is spelled differently from
 * PayModel's productId.
 */
package com.kwai.common.pay.model;
/**
 * What a finished payment gives back to the game: the product, the order and the channel's
 * extension JSON (provider, merchant_id, ...).
 */
public class PayResultModel {
    private String productID;
    private String orderId;
    private String extension;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
