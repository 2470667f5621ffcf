package com.belriro.entity;

/**
 * A shipping method and its fee.
 */
public class Shipping {

    private int id;
    private String name;
    private double fee;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    /** The name with the fee, as the checkout shows it. */
    public String getFormatName() {
        return name + "（￥" + fee + "）";
    }
}
