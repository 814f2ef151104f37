/*
 * Gathers the inputs for one payment request: whether it is a top-up or an order payment, client
 * IP, amount, order or top-up code, trade number, payment channel and payment password. Callers
 * set every field directly. The amount can be written through either of two accessor pairs, and
 * toString prints every field except the password.
 */
package com.beldetro.kuaid.net.entity;

public class PayRequest {


    /**
     * 交易类型 0充值 1下单
     */
    private int productTypes;

    /**
     * 客户端ip
     */
    private String ipAddr;

    /**
     * 充值金额
     */
    private double payMoney;

    /**
     * 充值码 products == 1 orderNo
     *
     */
    private String orderNo;


    /**
     * 交易号
     */
    private String tradeNo;

    /**
     * 1支付宝 2微信 3余额
     */
    private int payPlatform;

    /**
     * 支付密码
     */
    private String payPassword;


    @Override
    public String toString() {
        // Prints six asterisks in place of the payment password, so logging this object does not
        // expose it; every other field is printed as stored.
        return "PayRequest{" +
                "productTypes=" + productTypes +
                ", ipAddr='" + ipAddr + '\'' +
                ", payMoney=" + payMoney +
                ", orderNo='" + orderNo + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", payPlatform=" + payPlatform +
                ", payPassword='******'" +
                '}';
    }

    /**
     * Returns the password exactly as it was set; only toString masks it.
     */
    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public int getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(int payPlatform) {
        this.payPlatform = payPlatform;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getProductTypes() {
        return productTypes;
    }

    /**
     * The parameter is named payType, but it sets productTypes.
     */
    public void setProductTypes(int payType) {
        this.productTypes = payType;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(String ipaddr) {
        this.ipAddr = ipaddr;
    }

    /**
     * Another name for payMoney: getPayPrice and getPayMoney return the same value, and a later
     * call to either setter overwrites the amount set through the other.
     */
    public double getPayPrice() {
        return payMoney;
    }

    public void setPayPrice(double payPrice) {
        this.payMoney = payPrice;
    }

}
