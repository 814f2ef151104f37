/*
 * Carries the fee breakdown for one order's payment: goods price, weight surcharge, markup and its
 * ratio, insured value and insurance fee, VIP discount, offer amount, order total, amount payable
 * and amount actually paid, plus the order id and creation time. Each value is stored exactly as
 * given and none is derived from another here, so keeping the parts consistent with the totals
 * rests with whoever fills the object. It implements Serializable, so it can be passed around in
 * serialized form.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

public class OrderPayDetailInfo implements Serializable {

    /**
     * Kept as a string, unlike the other money fields, which are doubles.
     */
    private String packagePrice;

    /**
     * A long here, while the order id in OrderInformations is a string.
     */
    private long orderId;

    /**
     * 物品价格
     */
    private double goodsFee;

    /**
     * 物品重量额外价格
     */
    private double goodsFeeIncrease;

    /**
     * 物品加价
     */
    private double goodsFeePremium;

    /**
     * 物品加价比例
     */
    private double goodsFeePremiumScale;

    /**
     * 保价金额
     */
    private double insuranceValue;

    /**
     * 保价费用
     */
    private double insuranceFee;

    /**
     * vip优惠
     */
    private double vipMinusFee;

    /**
     * 优惠价格 即保价费用
     */
    private double offerFee;

    /**
     * 应付金额
     */
    private double payable;
    /**
     * 实付金额
     */
    private double realPayment;

    /**
     * 下单时间
     */
    private long createDate;

    /**
     * 订单总费用
     */
    private double orderFee;


    public String getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public double getOfferFee() {
        return offerFee;
    }

    public void setOfferFee(double offerFee) {
        this.offerFee = offerFee;
    }

    /**
     * A ratio, kept separate from the goodsFeePremium amount; no code in this class applies the
     * ratio to any fee.
     */
    public double getGoodsFeePremiumScale() {
        return goodsFeePremiumScale;
    }

    public void setGoodsFeePremiumScale(double goodsFeePremiumScale) {
        this.goodsFeePremiumScale = goodsFeePremiumScale;
    }

    public double getOrderFee() {
        return orderFee;
    }

    public void setOrderFee(double orderFee) {
        this.orderFee = orderFee;
    }

    public double getPayable() {
        return payable;
    }

    public void setPayable(double payable) {
        this.payable = payable;
    }

    /**
     * Reads the realPayment field. Because the accessor pair is named payMent, bean-style property
     * lookup sees "payMent", while field-based lookup sees "realPayment".
     */
    public double getPayMent() {
        return realPayment;
    }

    public void setPayMent(double payMent) {
        this.realPayment = payMent;
    }

    /**
     * A long value, unlike the string createDate in BillInfo.
     */
    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }


    public double getVipMinusFee() {
        return vipMinusFee;
    }

    public void setVipMinusFee(double vipMinusFee) {
        this.vipMinusFee = vipMinusFee;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public double getGoodsFee() {
        return goodsFee;
    }

    public void setGoodsFee(double goodsFee) {
        this.goodsFee = goodsFee;
    }

    public double getGoodsFeeIncrease() {
        return goodsFeeIncrease;
    }

    public void setGoodsFeeIncrease(double goodsFeeIncrease) {
        this.goodsFeeIncrease = goodsFeeIncrease;
    }

    public double getGoodsFeePremium() {
        return goodsFeePremium;
    }

    public void setGoodsFeePremium(double goodsFeePremium) {
        this.goodsFeePremium = goodsFeePremium;
    }

    public double getInsuranceValue() {
        return insuranceValue;
    }

    public void setInsuranceValue(double insuranceValue) {
        this.insuranceValue = insuranceValue;
    }

    public double getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(double insuranceFee) {
        this.insuranceFee = insuranceFee;
    }
}
