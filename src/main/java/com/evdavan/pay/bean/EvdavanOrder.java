/*
 * Plain holder of one game order, with a getter and a setter per field. PayHelper.buildOrderParams
 * sends every field as a request parameter under its own name, and price, serverId and goodNum go
 * as decimal strings.
 */
package com.evdavan.pay.bean;

/**
 * The game's order: price in hundredths of the currency unit (1999 is 19.99), the product, and
 * the game's own order number (orderNo).
 */
public class EvdavanOrder {

    /**
     * E.g. 600 stands for 6.00 and is sent as "600".
     */
    private int price;
    private String description;
    private int serverId;
    private String goodInfo;
    private String goodId;
    private int goodNum;
    private String verifySign;
    /**
     * Fields never set stay null or 0 and are sent that way, so a missing orderNo reaches the
     * server as a null parameter.
     */
    private String orderNo;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getGoodInfo() {
        return goodInfo;
    }

    public void setGoodInfo(String goodInfo) {
        this.goodInfo = goodInfo;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getVerifySign() {
        return verifySign;
    }

    public void setVerifySign(String verifySign) {
        this.verifySign = verifySign;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
