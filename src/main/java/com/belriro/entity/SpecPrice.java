package com.belriro.entity;

/**
 * A combination of spec items (itemKey: their ids joined by "," in spec order) with its own
 * stock, price and picture.
 */
public class SpecPrice {

    private final int id;
    private final int num;
    private final String logo;
    private final String itemKey;
    private final double money;

    public SpecPrice(int id, int num, String logo, String itemKey, double money) {
        this.id = id;
        this.num = num;
        this.logo = logo;
        this.itemKey = itemKey;
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public String getLogo() {
        return logo;
    }

    public String getItemKey() {
        return itemKey;
    }

    public double getMoney() {
        return money;
    }
}
