/*
 * Lets the user rate and comment on every item of one order. onCreate reads the order id from the
 * launching intent, wires the submit button and then calls getOrderDetail. That method posts a
 * signed "order.detail" request and, on success, builds the order field and its goods list before
 * updateView inflates one review row per item. Each row's text watcher and rating listener write
 * into the matching CartGoods, so the shared goods list always holds the current input. The submit
 * handler reads that list back, checks every item, and posts all reviews in one signed
 * "order.comment" request.
 */
package com.belriro.exam;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.material.widget.PaperButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.CartGoods;
import com.belriro.entity.Order;
import com.belriro.util.CustomRequest;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderReviewActivity extends BaseActivity {
	// Views
	private PaperButton button1;
	private LinearLayout linearlayout01;
	// Data
	private DisplayImageOptions options;
	/**
	 * Order id from the "order_id" intent extra. It stays null when the extra is absent, and it is
	 * sent as the only parameter of the detail request and the first parameter of the comment
	 * request.
	 */
	private String order_id;
	/**
	 * Null until a detail response arrives with code 0 and data.error 0. The submit handler
	 * returns early while it is null.
	 */
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_review);
		// Toolbar
		initToolbar(this);
		setToolbarTitle("发表评价");
		// Options
		options = SysUtils.imageOption();
		// Bundle
		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the activity was started without extras, so the id then
		// stays null.
		if (bundle != null) {
			if (bundle.containsKey("order_id")) {
				order_id = bundle.getString("order_id");
			}
		}
		// Views
		linearlayout01 = (LinearLayout) findViewById(R.id.linearlayout01);
		// Button
		button1 = (PaperButton) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to submit until getOrderDetail has loaded the order.
				if (order == null) {
					return;
				}
				// canReview comes from the server field can_review being the string "1".
				if (order.getCanReview() == true) {
					ArrayList<CartGoods> goodsList = order.getGoodsList();
					List<Object> param = new ArrayList<Object>();
					// The first item with empty text or a score of 0 or below aborts the whole
					// submission, so no request is sent. Text is checked before score, so an item
					// with neither shows the comment message. For example, with two items where
					// the second has 4 stars but no text, the comment error appears and nothing is
					// posted.
					for (int i = 0; i < goodsList.size(); i++) {
						CartGoods goods = goodsList.get(i);
						float score = goods.getScore();
						String commentText = goods.getCommentText();
						if (StringUtils.isEmpty(commentText)) {
							SysUtils.showError("请对所有教材发表点评哦");
							return;
						} else if (score <= 0.0f) {
							SysUtils.showError("请对所有教材都要打分哦");
							return;
						} else {
							// Each validated item becomes one map with product_id, star and text,
							// in goods-list order.
							HashMap<String, Object> d = new HashMap<String, Object>();
							d.put("product_id", goods.getGoodsId());
							d.put("star", score);
							d.put("text", commentText);
							param.add(d);
						}
					}
					// Submit all reviews at once after every item is validated
					List<Object> listParam = new ArrayList<Object>();
					// Parameter order is the order id first, then the list of review maps.
					listParam.add(order_id);
					listParam.add(param);
					String postData = StoreUtils.postData(
							OrderReviewActivity.this, "order.comment",
							listParam);
					// The signature is computed over this exact postData string, so the same
					// string must go in the "data" field.
					String sign = StoreUtils.getSign(postData);
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", postData);
					map.put("signature", sign);
					map.put("version", "0.0.1");
					CustomRequest r = new CustomRequest(
							Request.Method.POST,
							SysUtils.getStoreServiceUri(""),
							map,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(
										JSONObject jsonObject) {
									hideLoading();
									try {
										int code = jsonObject
												.getInt("code");
										// Only code 0 counts as accepted; any other code shows the
										// server's "message" text and keeps the screen open.
										if (code == 0) {
											// success
											SysUtils.showSuccess("感谢您的点评");
											// 数据刷新
											sendBroadcast(new Intent(
													"com.belriro.exam.receiver.refresh_order"));
											finish();
										} else {
											// error
											String msg = jsonObject
													.getString("message");
											SysUtils.showError(msg);
										}
									} catch (Exception e) {
										// A missing "code" or "message" key lands here; the
										// loading dialog has already been hidden above.
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
									hideLoading();
									SysUtils.showNetworkError();
								}
							});
					executeRequest(r);
					showLoading(OrderReviewActivity.this, "请稍等......");
				} else {
					SysUtils.showError("这个订单已经点评过了");
				}
			}
		});
		// Runs after the click listener is attached; the button does nothing until this load fills
		// the order field.
		getOrderDetail();
	}

	// 获取订单详情
	private void getOrderDetail() {
		// POST
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(order_id);
		String postData = StoreUtils.postData(this, "order.detail", paramList);
		String sign = StoreUtils.getSign(postData);
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", postData);
		map.put("signature", sign);
		map.put("version", "0.0.1");
		CustomRequest r = new CustomRequest(Request.Method.POST,
				SysUtils.getStoreServiceUri(""), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						hideLoading();
						try {
							// Both the outer code and data.error must be 0. Otherwise order is
							// left as it was, no rows are built and no message is shown.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// success
								JSONObject dataObject = jsonObject.getJSONObject("data");
								int error = dataObject.getInt("error");
								if (error == 0) {
									order = new Order();
									JSONObject orderObject = dataObject.getJSONObject("order");
									// Order
									order.setId(orderObject.getString("id"));
									order.setMoney(orderObject.getDouble("money"));
									order.setWlMoney(orderObject.getDouble("wl_money"));
									order.setProductMoney(orderObject.getDouble("product_money"));
									order.setTime(orderObject.getString("atime"));
									order.setStateHtml(orderObject.getString("state_html"));
									order.setConsignee(orderObject.getString("user_tname"));
									order.setMobile(orderObject.getString("user_phone"));
									order.setAddress(orderObject.getString("user_address"));
									order.setText(orderObject.getString("text"));
									// Goods List
									ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();
									// product_list is optional: a missing or empty array gives an
									// empty goods list, so updateView adds no rows.
									JSONArray productList = dataObject.optJSONArray("product_list");
									if (productList != null && productList.length() > 0) {
										for (int j = 0; j < productList.length(); j++) {
											JSONObject goodsData = productList.optJSONObject(j);
											JSONObject productObject = goodsData.getJSONObject("product");
											String name = productObject.getString("name");
											int goodsId = productObject.getInt("id");
											int cartId = 0;
											int num = goodsData.getInt("num");
											int stock = 0;
											String logo = productObject.getString("middle_picture");
											String itemKey = goodsData.getString("item_key");
											String itemKeyLabel = "";
											double money = productObject.getDouble("money");
											int is_edit_select = 0;
											int is_select = 1;
											String comm = "";
											JSONArray itemList = goodsData.optJSONArray("item_name_list");
											if (itemList != null && itemList.length() > 0) {
												// Joins the item name/value pairs into one label.
												// comm is empty before the first pair, so there is
												// no leading separator. For example, {Size, L} and
												// {Color, Red} give "Size: L, Color: Red".
												for (int k = 0; k < itemList.length(); k++) {
													JSONObject itemData = itemList.optJSONObject(k);
													itemKeyLabel = itemKeyLabel + comm;
													itemKeyLabel = itemKeyLabel + itemData.getString("name") + ": " + itemData.getString("value");
													comm = ", ";
												}
											}
											CartGoods goods = new CartGoods(cartId, goodsId, num, stock, 
													0, name, logo, itemKey, itemKeyLabel, 
													money, is_select, is_edit_select, 0, 0, 0.0f, "");
											goodsList.add(goods);
										}
									}
									order.setGoodsList(goodsList);
									// Group
									boolean canPay = orderObject.getString("can_paid").equals("1");
									boolean canCacel = orderObject.getString("can_close").equals("1");
									boolean canReceive = orderObject.getString("can_receive").equals("1");
									boolean canReview = orderObject.getString("can_review").equals("1");
									order.setCanPay(canPay);
									order.setCanCancel(canCacel);
									order.setCanReceive(canReceive);
									order.setCanReview(canReview);
									// Rows are built only after the whole order, including all
									// four flags, has been parsed.
									updateView();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						hideLoading();
						SysUtils.showNetworkError();
					}
				});
		executeRequest(r);
		showLoading(OrderReviewActivity.this, "请稍等......");
	}

	// Update View
	private void updateView() {
		// Appends one row per goods item to linearlayout01, in list order.
		final ArrayList<CartGoods> goodsList = order.getGoodsList();
		for (int i = 0; i < goodsList.size(); i++) {
			final CartGoods goods = goodsList.get(i);
			final LinearLayout iv = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_order_review, null);
			ImageView imageView1 = (ImageView) iv.findViewById(R.id.imageView1);
			// An empty logo URL uses the bundled placeholder instead of the image loader.
			if (!StringUtils.isEmpty(goods.getLogo())) {
				imageLoader.displayImage(goods.getLogo(), imageView1, options);
			} else {
				imageView1.setImageResource(R.drawable.placeholder_default);
			}
			// Tapping the picture opens GoodsActivity with this item's goods_id.
			imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle b = new Bundle();
					b.putInt("goods_id", goods.getGoodsId());
					SysUtils.startAct(OrderReviewActivity.this, new GoodsActivity(), b);
				}
			});
			// 点评
			final EditText editText2 = (EditText) iv.findViewById(R.id.editText2);
			// The row index is kept as the view tag so that the watcher can find the list slot.
			// For example, the third row has tag 2 and writes to goodsList index 2.
			editText2.setTag(i);
			editText2.addTextChangedListener(new TextWatcher(){    
				@Override
			    public void beforeTextChanged(CharSequence s, int start, int count, int after){}    			                   
			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count){}     			                
			    @Override
			    public void afterTextChanged(Editable s) {    
			    	String value = s.toString();
			    	String tag = editText2.getTag().toString();
			    	int position = Integer.valueOf(tag);
			    	// This mutates the captured CartGoods, which is also the object stored at that
			    	// index, so the submit handler sees the new text.
			    	goods.setCommentText(value);
					goodsList.set(position, goods);
			    }    
			});
			// 评分
			final RatingBar ratingbar2 = (RatingBar) iv.findViewById(R.id.ratingbar2);
			ratingbar2.setTag(i);
			ratingbar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The submit check rejects any score of 0 or below, so every bar must be set
					// above zero.
					goods.setScore(rating);
					String tag = ratingBar.getTag().toString();
		    		int position = Integer.valueOf(tag);
					goodsList.set(position, goods);
				}
			});
			linearlayout01.addView(iv);
		}
	}
}
