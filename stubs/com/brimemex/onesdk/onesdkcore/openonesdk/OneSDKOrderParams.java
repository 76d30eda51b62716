package com.brimemex.onesdk.onesdkcore.openonesdk;

/** Stand-in for the OneSDK framework's pay request: the order the game asks to pay, price in hundredths. */
public class OneSDKOrderParams {

    private final String orderNum;
    private final int price;
    private final int serverId;
    private final String productId;
    private final String productName;
    private final String productDesc;
    private final int productCount;
    private String roleId;

    public OneSDKOrderParams(String orderNum, int price, int serverId, String productId, String productName, String productDesc, int productCount) {
        this.orderNum = orderNum;
        this.price = price;
        this.serverId = serverId;
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.productCount = productCount;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public int getPrice() {
        return price;
    }

    public int getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getProductCount() {
        return productCount;
    }

    /** The game gives no extra order data through this stand-in. */
    public String getExt() {
        return null;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
