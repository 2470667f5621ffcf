/*
 * Shows a product detail screen built from either a parcelled Goods or a bare goods_id taken from
 * the intent extras, and closes at once when neither is supplied. It always posts a signed
 * "product.detail" request. The first successful response fills the Goods fields, the comment
 * counts and the two spec lists, then enables buying and starts the follow-up loads: first
 * comment, web description, cart badge and collect state. The spec lists are shared with a
 * BabyPopWindow that is built on first tap and reports selections back to update the label and
 * picture. Scroll callbacks fade the title bar in and the round buttons out as the page moves.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.like.LikeButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.Goods;
import com.belriro.entity.GoodsComment;
import com.belriro.entity.Spec;
import com.belriro.entity.SpecItem;
import com.belriro.entity.SpecPrice;
import com.belriro.global.Global;
import com.belriro.util.CartNumListener;
import com.belriro.util.CartUtils;
import com.belriro.util.CustomRequest;
import com.belriro.util.DateUtils;
import com.belriro.util.GoodsCollectCheckListener;
import com.belriro.util.GoodsCollectUtils;
import com.belriro.util.GoodsCommentListListener;
import com.belriro.util.GoodsCommentUtils;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;
import com.belriro.util.WebViewChangedListener;
import com.belriro.util.WebViewUtils;
import com.belriro.view.BabyPopWindow;
import com.belriro.widget.observablescrollview.ObservableScrollViewCallbacks;
import com.belriro.widget.observablescrollview.ObservableStickyScrollView;
import com.belriro.widget.observablescrollview.ScrollState;
import com.belriro.widget.observablescrollview.ScrollUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsActivity extends ShareBaseActivity implements ObservableScrollViewCallbacks {
	/**
	 * Solid title bar colour; onScrollChanged applies a scroll-dependent alpha to it, while
	 * btnColor is faded the other way on the two round buttons.
	 */
	private int baseColor;
	private int btnColor;
	private ImageButton btn_done;
	private ImageButton btn_do_share;
	/**
	 * Zero means no id was passed. It is filled from the parcelled Goods in onCreate when only the
	 * object was given.
	 */
	private int goods_id = 0;
	private ObservableStickyScrollView mScrollView;
	private DisplayImageOptions options;
	RelativeLayout rl;
	private TextView tv_content;
	private RelativeLayout relativeLayout1;
	private WebView webview;
	private WebViewUtils webViewUtils;
	/**
	 * Set after the first successful detail response, so the Goods fields and loadView are filled
	 * only once even if another response arrives.
	 */
	private boolean hasInit = false;
	private Goods goods;
	/**
	 * Stays false until the detail response has been parsed. The two click handlers that open the
	 * spec popup ignore taps until then, so the popup is never built before the spec lists exist.
	 */
	private boolean canBuy = false;

	/**
	 * Built lazily by initPopCart and reused afterwards. It receives this activity's specList and
	 * specPriceList, so it sees the contents parsed from the response.
	 */
	private BabyPopWindow popWindow = null;
	private LinearLayout all_choice_layout = null;
	private TextView textView40;
	private TextView textView3;
	private TextView textView1;
	private TextView textView2;
	private ImageView imageView1;
	private TextView button2;
	/**
	 * Filled from "rule_item_list", one Spec per rule. updateSelectLineLabel reads the rule titles
	 * from it.
	 */
	private ArrayList<Spec> specList;
	/**
	 * Filled from "rule_detail_list". The popup's onUpdate position indexes into this list to pick
	 * a logo.
	 */
	private ArrayList<SpecPrice> specPriceList;
	private TextView textView25;

	private LinearLayout linearLayout1;

	private RelativeLayout relativeLayout5;

	private TextView textView22;

	private LikeButton imageView2;

	private RelativeLayout relativeLayout3;

	private RelativeLayout relativeLayout2;

	private RelativeLayout relativeLayout4;

	private TextView textView26;

	private TextView cart_num;

	private String goodsText = "";

	private LinearLayout linearLayout8;

	private RelativeLayout totop;

	/**
	 * Comment counts from the response's "comment" object. button2 forwards all four to
	 * GoodsCommentActivity, and commentNum also appears in the comment heading.
	 */
	private int commentNum = 0;
	private int commentHaoNum = 0;
	private int commentZhongNum = 0;
	private int commentChaNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		setTintColor(3);

		baseColor = getResources().getColor(R.color.primary_color);
		btnColor = getResources().getColor(R.color.shape_bg);

		options = SysUtils.imageOption();

		rl = (RelativeLayout) findViewById(R.id.rl);
		// Makes the picture area square, Global.magicWidth on both sides.
		rl.setLayoutParams(new LinearLayout.LayoutParams(Global.magicWidth, Global.magicWidth));

		textView25 = (TextView) findViewById(R.id.textView25);
		cart_num = (TextView) findViewById(R.id.cart_num);
		all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		specList = new ArrayList<Spec>();
		specPriceList = new ArrayList<SpecPrice>();

		btn_done = (ImageButton) findViewById(R.id.btn_back);
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_do_share = (ImageButton) findViewById(R.id.btn_do_share);

		btn_do_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doShare(GoodsActivity.this);
			}
		});

		tv_content = (TextView) findViewById(R.id.tv_content);

		textView3 = (TextView) findViewById(R.id.textView3);
		textView2 = (TextView) findViewById(R.id.textView2);

		textView40 = (TextView) findViewById(R.id.textView40);
		textView1 = (TextView) findViewById(R.id.textView1);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		linearLayout1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canBuy) {
					initPopCart();
					popWindow.showAsDropDown(v);
				}
			}
		});

		linearLayout8 = (LinearLayout) findViewById(R.id.linearLayout8);

		textView26 = (TextView) findViewById(R.id.textView26);

		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);

		relativeLayout5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canBuy) {
					initPopCart();
					popWindow.showAsDropDown(v);
				}
			}
		});

		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);

		relativeLayout2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysUtils.callTel(GoodsActivity.this, "400-000-0000");
			}
		});

		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);

		relativeLayout4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		imageView2 = (LikeButton) findViewById(R.id.imageView2);
		textView22 = (TextView) findViewById(R.id.textView22);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback gets the new state. The like animation plays only when the result
				// is 1, and the label and button are then synced for either result.
				GoodsCollectUtils.toggleCollect(GoodsActivity.this, goods_id, new GoodsCollectCheckListener() {

					@Override
					public void onFinish(int has_collect) {
						if (has_collect == 1) {
							imageView2.setLikeEffect();	
						}
						updateCollectView(has_collect);
					}
				});
			}
		});
		
		RelativeLayout cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
		cart_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SysUtils.startAct(GoodsActivity.this, new CartActivity()); 
			}
		});
		// getBundle
		Bundle bundle = getIntent().getExtras();
		// A parcelled "goods" takes precedence. "goods_id" is read only when that key is absent,
		// so goods_id stays 0 here whenever a parcel is given.
		if (bundle != null) {
			if (bundle.containsKey("goods")) {
				goods = bundle.getParcelable("goods");
			} else {
				goods = null;

				if (bundle.containsKey("goods_id")) {
					goods_id = bundle.getInt("goods_id");
				}
			}
		}

		// With neither input there is nothing to load, so the activity finishes before the
		// remaining views and listeners are wired.
		if (goods_id <= 0 && goods == null) {
			this.finish();
			return;
		}

		SysUtils.updateOvilColor(btn_done, btnColor);
		SysUtils.updateOvilColor(btn_do_share, btnColor);

		totop = (RelativeLayout) findViewById(R.id.totop);

		totop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mScrollView.scrollTo(0, 0);
			}
		});

		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

		webview = (WebView) findViewById(R.id.web);

		button2 = (TextView) findViewById(R.id.button2);

		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("goods_id", goods_id);
				bundle.putInt("comment_num", commentNum);
				bundle.putInt("comment_hao_num", commentHaoNum);
				bundle.putInt("comment_zhong_num", commentZhongNum);
				bundle.putInt("comment_cha_num", commentChaNum);
				SysUtils.startAct(GoodsActivity.this, new GoodsCommentActivity(), bundle);
			}
		});

		mScrollView = (ObservableStickyScrollView) findViewById(R.id.scrollView1);
		mScrollView.setScrollViewCallbacks(this);

		// With only an id, a placeholder Goods with empty and zero fields is created for the
		// response to fill. With a parcel, the id is taken from it and its data is rendered right
		// away, before the request returns.
		if (goods_id > 0) {
			goods = new Goods(goods_id, "", 0, 0, "", 0.0, "", "", "");
		} else {
			goods_id = goods.getId();
			loadView();
		}

		// Runs in both cases, because specs, comments and the description text come only from this
		// response.
		getGoodsDetail();
	}

	/**
	 * Depends on goodsText, which is set from the response's "text" field, so it is called only
	 * after parsing. Every listener callback is left empty.
	 */
	private void loadWebview() {
		webViewUtils = new WebViewUtils(GoodsActivity.this, webview, goodsText, 1);
		webViewUtils.setIsMini(true);
		webViewUtils.setCanNewWindow(false);
		webViewUtils.setChangedListener(new WebViewChangedListener() {

			@Override
			public void setCommentNum(String txt) {
				// do nothing
			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onOverideUrlLoading(String url) {
			}

			@Override
			public void onProgressChanged(int newProgress) {
			}

			@Override
			public void onProgressFinished(String title) {

			}
		});
		webViewUtils.load();
	}

	/**
	 * Besides filling the header views, copies title, picture, link and intro into the share
	 * fields that doShare in ShareBaseActivity uses. The share button becomes visible only once
	 * this data is present.
	 */
	private void loadView() {
		shareTitle = goods.getTitle();
		sharePicUrl = goods.getSmallPic();
		shareUrl = "http://www.store.example/product/" + goods_id;
		shareResume = goods.getIntro();

		imageLoader.displayImage(goods.getLargePic(), imageView1, options);

		tv_content.setText(goods.getTitle());
		textView3.setText("￥" + goods.getMoney());
		textView2.setText(goods.getSellNum() + "人购买");

		btn_do_share.setVisibility(View.VISIBLE);
	}

	/**
	 * StoreUtils.postData wraps the method name and the single goods_id parameter into a data
	 * string. StoreUtils.getSign signs that string, and both are posted with a version field.
	 * Volley treats method 1 as POST. The loading dialog is shown after queueing and hidden in
	 * both the success and the error listener.
	 */
	private void getGoodsDetail() {
		List<Object> param = new ArrayList<Object>();
		param.add(goods_id);

		String data = StoreUtils.postData(this, "product.detail", param);
		String signature = StoreUtils.getSign(data);

		Map<String, String> map = new HashMap<String, String>();
		map.put("data", data);
		map.put("signature", signature);
		map.put("version", "0.0.1");

		CustomRequest r = new CustomRequest(1, SysUtils.getStoreServiceUri(""), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						hideLoading();

						// Work proceeds only when "code" is 0 and the inner "error" is 0. A
						// non-zero error shows the server message, and a non-zero code is ignored
						// silently. Any missing key throws, is printed, and skips every remaining
						// step, including setting canBuy.
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataObject = jsonObject.getJSONObject("data");
								int error = dataObject.getInt("error");
								if (error == 0) {
									JSONObject courseObject = dataObject.getJSONObject("product");
									if (!hasInit) {
										// parse entity
										goods.setTitle(courseObject.getString("name"));
										goods.setNum(courseObject.getInt("num"));
										goods.setSellNum(courseObject.getInt("sellnum"));
										goods.setLogo(courseObject.getString("middle_picture"));
										goods.setMoney(courseObject.getDouble("money"));
										goods.setSmallPic(courseObject.getString("small_picture"));
										goods.setLargePic(courseObject.getString("large_picture"));
										goods.setIntro(courseObject.getString("intro"));
										goodsText = courseObject.getString("text");

										loadView();

										hasInit = true;
									}

									JSONObject commentObject = dataObject.getJSONObject("comment");
									if (commentObject != null) {
										commentNum = commentObject.getInt("star");
										commentHaoNum = commentObject.getInt("hao");
										commentZhongNum = commentObject.getInt("zhong");
										commentChaNum = commentObject.getInt("cha");
									}

									// Each rule becomes a Spec whose items keep the server order,
									// and validList holds every item id. For example, rule id 3
									// with items 7 and 9 gives a Spec with cid 3, two SpecItems
									// and validList [7, 9].
									JSONArray spec_array = dataObject.getJSONArray("rule_item_list");
									if (spec_array != null && spec_array.length() > 0) {
										for (int i = 0; i < spec_array.length(); ++i) {
											JSONObject data = spec_array.optJSONObject(i);
											int specId = data.getInt("id");
											String specName = data.getString("name");

											ArrayList<SpecItem> specItem = new ArrayList<SpecItem>();
											ArrayList<Integer> validList = new ArrayList<Integer>();

											JSONArray spec_item_array = data.getJSONArray("items");
											if (spec_item_array != null && spec_item_array.length() > 0) {
												for (int j = 0; j < spec_item_array.length(); ++j) {
													JSONObject data2 = spec_item_array.optJSONObject(j);
													int specItemId = data2.getInt("id");
													String specItemName = data2.getString("name");

													SpecItem bean2 = new SpecItem();

													bean2.setCid(specItemId);
													bean2.setTitle(specItemName);

													specItem.add(bean2);

													validList.add(specItemId);
												}
											}

											Spec bean = new Spec();

											bean.setCid(specId);
											bean.setTitle(specName);
											bean.setItem(specItem);
											bean.setValidList(validList);

											specList.add(bean);
										}
									}

									// Each detail row becomes one SpecPrice carrying its id, stock
									// num, logo, item_key and money.
									JSONArray spec_price_array = dataObject.getJSONArray("rule_detail_list");
									if (spec_price_array != null && spec_price_array.length() > 0) {
										for (int i = 0; i < spec_price_array.length(); ++i) {
											JSONObject data = spec_price_array.optJSONObject(i);

											int priceId = data.getInt("id");
											String priceLogo = data.getString("logo");
											int priceNum = data.getInt("num");
											double priceMoney = data.getDouble("money");
											String priceItemKey = data.getString("item_key");

											SpecPrice bean = new SpecPrice(priceId, priceNum, priceLogo, priceItemKey,
													priceMoney);

											specPriceList.add(bean);
										}
									}

									// The order matters here: buying is enabled only after both
									// lists are filled. updateSelectLineLabel needs specList, and
									// loadWebview needs goodsText from the parse above.
									canBuy = true;
									relativeLayout5.setBackgroundResource(R.drawable.selector_accent_bg);

									getComment();

									updateSelectLineLabel("", 0);

									loadWebview();

									updateCartNum();
									
									getCollect();
								} else {
									SysUtils.showError(dataObject.getString("message"));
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
		showLoading(this, "请稍等......");
	}

	/**
	 * 0 shows the view and 1 hides it with GONE; any other value leaves it unchanged.
	 */
	public void setBackgroundBlack(View view, int what) {
		switch (what) {
		case 0: // 显示
			view.setVisibility(View.VISIBLE);
			break;
		case 1:// 取消显示
			view.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Creates the popup only on the first call. Every call shows all_choice_layout, and
	 * onClickOKPop hides it again with mode 1.
	 */
	private void initPopCart() {
		if (popWindow == null) {
			popWindow = new BabyPopWindow(GoodsActivity.this, goods, specList, specPriceList);
			popWindow.setOnItemClickListener(new BabyPopWindow.OnItemClickListener() {

				@Override
				public void onClickOKPop() {
					setBackgroundBlack(all_choice_layout, 1);
				}

				@Override
				public void onUpdate(int position, String label, int num) {
					updateSelectLineLabel(label, num);

					// The image is swapped only for a non-negative position into a non-empty price
					// list that has a logo. Otherwise the current picture stays.
					if (specPriceList.size() > 0 && position >= 0) {
						SpecPrice bean = specPriceList.get(position);
						String logo = bean.getLogo();
						if (!StringUtils.isEmpty(logo)) {
							imageLoader.displayImage(logo, imageView1, options);
						}
					}
				}

				@Override
				public void onAddCart() {
					updateCartNum();
				}
			});
		}
		setBackgroundBlack(all_choice_layout, 0);
	}

	/**
	 * A non-empty label shows the chosen label and count. An empty label lists the spec titles
	 * after the prompt, joined by "、"; titles A and B give "请选择A、B". With no specs at all it shows
	 * the fixed "已选择".
	 */
	private void updateSelectLineLabel(String label, int num) {
		if (!StringUtils.isEmpty(label)) {
			textView25.setText("已选择: " + label + "," + num + "本");
		} else {
			if (specList.size() > 0) {
				String ret = "请选择";
				String comm = "";
				for (int i = 0; i < specList.size(); ++i) {
					ret += comm;
					Spec bean = specList.get(i);
					ret += bean.getTitle();
					comm = "、";
				}
				textView25.setText(ret);
			} else {
				textView25.setText("已选择");
			}
		}
	}

	/**
	 * Fetches the cart count asynchronously. The badge shows the number and is hidden when the
	 * count is 0 or less.
	 */
	private void updateCartNum() {
		CartUtils.getCartNum(GoodsActivity.this, new CartNumListener() {

			@Override
			public void onUpdateNum(int num) {
				cart_num.setText(String.valueOf(num));
				if (num > 0) {
					cart_num.setVisibility(View.VISIBLE);
				} else {
					cart_num.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// Fade in the title bar and fade out the round buttons as the page scrolls
		float alpha = Math.min(1, (float) scrollY / 200);
		int c = ScrollUtils.getColorWithAlpha(alpha, baseColor);
		relativeLayout1.setBackgroundColor(c);

		// Equals 0.6 minus alpha, so the buttons start at 0.6, reach 0 at scrollY 120, and go
		// negative after that.
		float cAlpha = (float) (1 - alpha - 0.4);

		int c2 = ScrollUtils.getColorWithAlpha(cAlpha, btnColor);

		SysUtils.updateOvilColor(btn_done, c2);
		SysUtils.updateOvilColor(btn_do_share, c2);

		// The title text is blank only while alpha is 0, which means at scrollY 0 or above the
		// top.
		if (alpha <= 0) {
			textView40.setText("");
		} else {
			textView40.setText("图书详情");
		}

		// The back-to-top button appears once the page has scrolled past one full screen height.
		if (scrollY > Global.screenHeight) {
			totop.setVisibility(View.VISIBLE);
		} else {
			totop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDownMotionEvent() {

	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	/**
	 * Loads the first comment and shows it in the comment block.
	 */
	private void getComment() {
		// Only the first entry of the result is used to fill the preview block.
		GoodsCommentUtils.getCommentList(GoodsActivity.this, goods_id, 0, 1, "", new GoodsCommentListListener() {
			@Override
			public void onFinish(ArrayList<GoodsComment> commentList, int total) {
				// The heading shows commentNum from the detail response, not this call's total.
				// The views are looked up inside comment_layout, and the local textView1 and
				// textView2 shadow the fields of the same names.
				if (total > 0) {
					textView26.setText("商品点评(" + commentNum + ")");

					GoodsComment comment = commentList.get(0);

					View view_comment = findViewById(R.id.comment_layout);
					// username
					TextView textView1 = (TextView) view_comment.findViewById(R.id.textView1);
					textView1.setText(comment.getUsername());

					// time
					TextView textView2 = (TextView) view_comment.findViewById(R.id.textView2);
					textView2.setText(DateUtils.friendly_time(comment.getCreatedTime()));
					// star
					RatingBar ratingbar2 = (RatingBar) view_comment.findViewById(R.id.ratingbar2);
					ratingbar2.setRating(comment.getStar());
					// content
					TextView tv_title = (TextView) view_comment.findViewById(R.id.tv_title);
					tv_title.setText(comment.getText());

					linearLayout8.setVisibility(View.VISIBLE);
				} else {
					linearLayout8.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess() {

			}

			@Override
			public void onNetworkError() {

			}
		});
	}
	
	/**
	 * Reads the current collect state through the same updateCollectView path as the toggle, but
	 * without the like animation.
	 */
	private void getCollect() {
		GoodsCollectUtils.checkCollect(this, goods_id, new GoodsCollectCheckListener() {

			@Override
			public void onFinish(int has_collect) {
				updateCollectView(has_collect);
			}
		});
	}
	
	/**
	 * Only a value of exactly 1 counts as collected; any other value shows the uncollected state.
	 */
	private void updateCollectView(int has_collect) {
		if (has_collect == 1) {
			textView22.setText("已收藏");
			imageView2.setLiked(true);
		} else {
			textView22.setText("收藏");
			imageView2.setLiked(false);
		}
	}
}
