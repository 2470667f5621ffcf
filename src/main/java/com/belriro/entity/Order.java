/*
 * Mutable store order filled through setters. It holds the amounts, the delivery details, the list
 * of CartGoods and four can* flags that say which actions apply to it. Every field keeps its Java
 * default until set, so the flags start false and goodsList starts null.
 */
package com.belriro.entity;

import java.util.ArrayList;

/**
 * A store order with its books and the actions its state allows.
 */
public class Order {

    private String id;
    private double money;
    /**
     * Kept separately from money and productMoney; nothing here ties the three amounts together.
     */
    private double wlMoney;
    private double productMoney;
    private String time;
    /**
     * The state is stored as an HTML string, not as a code.
     */
    private String stateHtml;
    private String consignee;
    private String mobile;
    private String address;
    private String text;
    /**
     * Null until setGoodsList is called; the getter returns the same list instance.
     */
    private ArrayList<CartGoods> goodsList;
    /**
     * With no setter called, all four action flags are false, so no action is offered.
     */
    private boolean canPay;
    private boolean canCancel;
    private boolean canReceive;
    private boolean canReview;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getWlMoney() {
        return wlMoney;
    }

    public void setWlMoney(double wlMoney) {
        this.wlMoney = wlMoney;
    }

    public double getProductMoney() {
        return productMoney;
    }

    public void setProductMoney(double productMoney) {
        this.productMoney = productMoney;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStateHtml() {
        return stateHtml;
    }

    public void setStateHtml(String stateHtml) {
        this.stateHtml = stateHtml;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<CartGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(ArrayList<CartGoods> goodsList) {
        this.goodsList = goodsList;
    }

    public boolean getCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public boolean getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public boolean getCanReceive() {
        return canReceive;
    }

    public void setCanReceive(boolean canReceive) {
        this.canReceive = canReceive;
    }

    public boolean getCanReview() {
        return canReview;
    }

    public void setCanReview(boolean canReview) {
        this.canReview = canReview;
    }
}
