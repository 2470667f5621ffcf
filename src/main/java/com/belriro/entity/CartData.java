/*
 * Holds cart state in static fields, so every caller in the process shares one list, counter and
 * total.
 */
package com.belriro.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车的数据实体类
 */
public class CartData {
	public static int arrayList_cart_id = 0;
	public static ArrayList<HashMap<String, Object>> arrayList_cart = new ArrayList<HashMap<String, Object>>();
	public static float Allprice_cart = 0;
}
