/*
 * Runs the checkout screen for buying goods, from loading the delivery address and the goods
 * through pricing to placing the order and handing off to payment. Every load starts with
 * getAddress; its success calls getGoodsData, which fills cat_list either from a single item
 * passed in the intent or from the selected cart entries, and then calls okOrder(false). okOrder
 * posts an "order.checkout" request built from cat_list plus the shared address_id, shipping_id,
 * fromCart flag and note. With submit 0 the reply refreshes the shipping options and money totals;
 * with submit 1 it opens PayActivity and closes this screen. isSuccess gates the submit row, so a
 * preview must succeed before an order can be placed.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.Address;
import com.belriro.entity.CartGoods;
import com.belriro.entity.Shipping;
import com.belriro.util.CartListListener;
import com.belriro.util.CartUtils;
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

public class StoreOrderActivity extends BaseActivity {

    /**
     * Set together with address in getAddress and onActivityResult; updateAddress reads it to
     * choose which header row is shown, and reads address only when it is true.
     */
    private boolean hasAddress = false;
    private Address address = null;
    /**
     * 0 means no address chosen. It is sent to "user_address.fetch" and as address_id in every
     * checkout call, is taken from the returned address on a fetch, and drops back to 0 when the
     * fetch returns no address.
     */
    private int address_id = 0;

    /**
     * Filled only from the "summary" object of a successful preview checkout and shown by
     * updateMoney; all three stay 0 until then.
     */
    private double totalMoney = 0, wlMoney = 0, productMoney = 0;
    private TextView textView14, textView7, shipping_fee, editText1;
    private EditText editText3;
    private RelativeLayout relativeLayout4;
    private RelativeLayout linearlayout01;
    private LinearLayout linearlayout02;
    private TextView textView15, textView9, textView_title;
    /**
     * Becomes true once a preview checkout succeeds; the submit row's click and its accent or grey
     * background both depend on it.
     */
    private boolean isSuccess = false;
    /**
     * Single item passed in as the "buy_goods" extra; when present the cart is not fetched and
     * this item is the whole order.
     */
    private CartGoods buyGoods = null;
    /**
     * 0 until a preview reply supplies its first shipping option or the user picks one in the
     * shipping dialog.
     */
    private int shipping_id = 0;

    private StoreAdapter adapter;
    private ArrayList<Shipping> shippingList;
    public ArrayList<CartGoods> cat_list;
    private ListView lv_content;
    /**
     * Set to true only on the cart path of getGoodsData and sent as from_cart, 1 or 0.
     */
    private boolean fromCart = false;
    private SwipeRefreshLayout refresh_header;

    //无数据
    private View include_noresult;
    private View include_nowifi;
    private Button load_btn_retry;
    private TextView load_tv_noresult;

    private View layout_err;
    private Button load_btn_refresh_net;

    /**
     * Any "refresh_address" broadcast re-runs getAddress, which on success also reloads the goods
     * and reprices the order. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAddress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        registerReceiver(broadcastReceiver, new IntentFilter("com.belriro.exam.receiver.refresh_address"));
        setContentView(R.layout.activity_store_order);
        SysUtils.setupUI(this, findViewById(R.id.main));

        initToolbar(this);
        setToolbarTitle("买书结算");

        // The extras are optional; without "buy_goods" the goods come from the cart.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("buy_goods")) {
                this.buyGoods = bundle.getParcelable("buy_goods");
            }
        }

        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        // The bottom submit row; a tap does nothing until a preview has succeeded, then places the
        // order through okOrder(true).
        relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isSuccess)
                    okOrder(true);
            }
        });
        textView14 = (TextView) findViewById(R.id.textView14);

        layout_err = findViewById(R.id.layout_err);

        // The error layout holds two panels, no result and no network; updateView and setNoNetwork
        // show at most one of them at a time.
        include_noresult = layout_err.findViewById(R.id.include_noresult);
        load_btn_retry = (Button) layout_err.findViewById(R.id.load_btn_retry);
        // The no-result panel has no retry button; only the no-network panel offers one, and it
        // reruns the whole load from the address fetch.
        load_btn_retry.setVisibility(View.GONE);
        load_tv_noresult = (TextView) layout_err.findViewById(R.id.load_tv_noresult);
        load_tv_noresult.setText("啊哦，翻山越岭都没有找到数据");
        load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_result_melt, 0, 0);
        include_nowifi = layout_err.findViewById(R.id.include_nowifi);
        load_btn_refresh_net = (Button) include_nowifi.findViewById(R.id.load_btn_refresh_net);
        load_btn_refresh_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        shippingList = new ArrayList<Shipping>();
        cat_list = new ArrayList<CartGoods>();
        lv_content = (ListView) findViewById(R.id.lv_content);

        // The header holds the address rows; the footers hold the totals, shipping choice and
        // note. Both are added before setAdapter, which older ListView versions require.
        View addressView = LayoutInflater.from(this).inflate(
                R.layout.store_order_header, lv_content, false);
        lv_content.addHeaderView(addressView);

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.store_order_footer, lv_content, false);

        lv_content.addFooterView(footerView);

        textView7 = (TextView) footerView.findViewById(R.id.textView7);
        shipping_fee = (TextView) footerView.findViewById(R.id.shipping_fee);
        editText1 = (TextView) footerView.findViewById(R.id.editText1);
        editText3 = (EditText) footerView.findViewById(R.id.editText3);

        RelativeLayout relativeLayout5 = (RelativeLayout) footerView.findViewById(R.id.relativeLayout5);
        // Opens a single-choice dialog of the formatted shipping names with the current
        // shipping_id preselected. For example, ids [3, 7] with shipping_id 7 give selIndex 1; an
        // id not in the list leaves -1, so nothing is preselected. Picking an entry reprices
        // through okShipping.
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shippingList.size() > 0) {
                    String[] sList = new String[shippingList.size()];
                    int selIndex = -1;
                    for (int i = 0; i < shippingList.size(); i++) {
                        Shipping b = shippingList.get(i);
                        sList[i] = b.getFormatName();
                        if (b.getId() == shipping_id)
                            selIndex = i;
                    }

                    new MaterialDialog.Builder(StoreOrderActivity.this)
                            .title("选择配送方式")
                            .items(sList)
                            .theme(SysUtils.getDialogTheme())
                            .itemsCallbackSingleChoice(selIndex, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    okShipping(which);
                                    return true;
                                }
                            })
                            .positiveText("确定")
                            .negativeText("取消")
                            .show();
                }
            }
        });

        // The spacer is added after the summary footer, so it sits below it at the end of the
        // list.
        View bottomView = LayoutInflater.from(this).inflate(R.layout.set_bottom_spacer, lv_content, false);
        lv_content.addFooterView(bottomView);

        adapter = new StoreAdapter();
        // The animation adapter wraps StoreAdapter. setView notifies the inner adapter directly,
        // and the wrapper passes that change on.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(lv_content);
        lv_content.setAdapter(animationAdapter);

        textView15 = (TextView) addressView.findViewById(R.id.textView15);
        textView9 = (TextView) addressView.findViewById(R.id.textView9);
        textView_title = (TextView) addressView.findViewById(R.id.textView_title);

        // Shown only when there is no address and opens the add-address screen; linearlayout02
        // below is shown only when an address exists and opens address selection.
        linearlayout01 = (RelativeLayout) addressView.findViewById(R.id.linearlayout01);
        linearlayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(StoreOrderActivity.this, new AddressAddActivity(), null, true);
            }
        });
        linearlayout02 = (LinearLayout) addressView.findViewById(R.id.linearlayout02);
        linearlayout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startAct(StoreOrderActivity.this, new AddressSelectActivity(), null, true);
            }
        });

        refresh_header = (SwipeRefreshLayout) findViewById(R.id.refresh_header);
        refresh_header.setColorSchemeResources(R.color.ptr_red, R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);
        // Pull to refresh reruns the whole chain: address, then goods, then preview.
        refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Posted so it runs once the layout is attached, which lets the refresh indicator actually
        // appear; it then starts the first load.
        refresh_header.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                loadData();
            }
        });
    }

    /**
     * The one entry point for a full reload; it goes through initView to getAddress, which starts
     * the chain.
     */
    private void loadData() {
        initView();
    }

    private void setRefreshing(boolean isrefreshing) {
        refresh_header.setRefreshing(isrefreshing);
    }

    /**
     * Fills cat_list from one of two sources and always ends in a preview okOrder(false). A
     * directly bought item stops the spinner at once. The cart path waits for the cart callbacks,
     * and a network error there shows the no-network state without a preview.
     */
    private void getGoodsData() {
        if (this.buyGoods != null) {
            setRefreshing(false);
            cat_list.clear();
            cat_list.add(buyGoods);
            okOrder(false);
        } else {
            CartUtils.getCartList(this, new CartListListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onNetworkError() {
                    setRefreshing(false);
                    setNoNetwork();
                }

                @Override
                public void onSuccess() {
                    // This only stops the spinner; the goods arrive in onFinish.
                    setRefreshing(false);
                }

                // Keeps only cart entries whose getSelect() is 1; for example, a cart of 3 items
                // with 2 selected gives a 2-item order. The totals passed in are not used, and
                // pricing comes from the preview reply.
                @Override
                public void onFinish(ArrayList<CartGoods> goodsList, double total, double postage, double money) {
                    fromCart = true;
                    cat_list.clear();
                    for (int i = 0; i < goodsList.size(); i++) {
                        CartGoods bean = goodsList.get(i);
                        if (bean.getSelect() == 1) {
                            cat_list.add(bean);
                        }
                    }
                    // cat_list may be empty here; if the preview succeeds, setView then shows the
                    // no-result panel.
                    okOrder(false);
                }
            });
        }
    }

    private void initView() {
        getAddress();
    }

    /**
     * 获取用户地址
     */
    private void getAddress() {
        // The body is the method name and its parameter list, serialized by StoreUtils.postData.
        // The signature is computed over that exact string, so postData must not change after
        // signing.
        List<Object> param = new ArrayList<Object>();
        param.add(address_id);
        String postData = StoreUtils.postData(StoreOrderActivity.this, "user_address.fetch", param);
        String sign = StoreUtils.getSign(postData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");

        // The call counts as a success only when the top-level code is 0 and data.error is 0;
        // otherwise the message is shown and the spinner stops. On success the header is updated
        // and the goods are loaded, so the goods and preview steps run only after an address fetch
        // that succeeded.
        CustomRequest request = new CustomRequest(Request.Method.POST,
                SysUtils.getStoreServiceUri(""), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int error = dataObject.getInt("error");
                                if (error == 0) {
                                    JSONObject JSONObject = dataObject.optJSONObject("address");
                                    if (JSONObject != null) {
                                        // The getInt and getString calls throw when a field is
                                        // missing, and the catch below then stops the spinner
                                        // without loading goods.
                                        address = new Address(JSONObject.getInt("id"),
                                                JSONObject.getString("name"), JSONObject.getInt("province"),
                                                JSONObject.getInt("city"), JSONObject.getInt("town"),
                                                JSONObject.getString("address"),
                                                JSONObject.getString("zipcode"),
                                                JSONObject.getString("mobile"),
                                                JSONObject.getInt("default"),
                                                JSONObject.getString("province_text"),
                                                JSONObject.getString("city_text"),
                                                JSONObject.getString("town_text"));
                                        address_id = address.getId();
                                        hasAddress = true;
                                    } else {
                                        // With no address returned, the state resets to empty and
                                        // address_id goes back to 0, so the next checkout is sent
                                        // with no address.
                                        address = null;
                                        hasAddress = false;
                                        address_id = 0;
                                    }
                                    updateAddress();
                                    // Chained here, so every address refresh, including one from
                                    // the broadcast, also reloads the goods and reprices the
                                    // order.
                                    getGoodsData();
                                } else {
                                    setRefreshing(false);
                                    SysUtils.showError(dataObject.getString("message"));
                                }
                            } else {
                                setRefreshing(false);
                                SysUtils.showError(jsonObject.getString("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a transport failure the full no-network panel appears only when there
                        // are no goods yet; otherwise a network error message is shown.
                        setRefreshing(false);
                        setNoNetwork();
                    }
                }
        );

        executeRequest(request);
    }

    /**
     * Swaps the two header rows: one shows the consignee, mobile and full address, the other is
     * the add-address prompt. address is read only when hasAddress is true.
     */
    private void updateAddress() {
        if (hasAddress) {
            textView15.setText(address.getConsignee());
            textView9.setText(address.getMobile());
            textView_title.setText(address.getFullAddress(false));

            linearlayout01.setVisibility(View.GONE);
            linearlayout02.setVisibility(View.VISIBLE);
        } else {
            linearlayout02.setVisibility(View.GONE);
            linearlayout01.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so any child screen returning RESULT_OK with these extras is
        // handled. An "address" parcel replaces the header directly without a fetch or a
        // repricing; a bare "address_id" triggers getAddress, which also reloads the goods and
        // reprices.
        switch (resultCode) {
            case RESULT_OK:
                Bundle b = data.getExtras();
                if (b != null) {
                    if (b.containsKey("address")) {
                        this.address = b.getParcelable("address");
                        this.address_id = address.getId();
                        this.hasAddress = true;

                        updateAddress();
                    } else if (b.containsKey("address_id")) {
                        this.address_id = b.getInt("address_id");
                        getAddress();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch keeps
            // onDestroy from failing in that case.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the list or the no-result panel based only on whether cat_list is empty, and
     * hides the no-network panel either way.
     */
    private void updateView() {
        if (cat_list.size() < 1) {
            lv_content.setVisibility(View.GONE);
            include_nowifi.setVisibility(View.GONE);
            include_noresult.setVisibility(View.VISIBLE);
            layout_err.setVisibility(View.VISIBLE);
        } else {
            include_noresult.setVisibility(View.GONE);
            include_nowifi.setVisibility(View.GONE);
            layout_err.setVisibility(View.GONE);
            lv_content.setVisibility(View.VISIBLE);
        }

        updateSummaryInfo();
    }

    /**
     * Gives the submit row the accent background once a preview has succeeded and the grey
     * background before that.
     */
    private void updateSummaryInfo() {
        if (isSuccess) {
            relativeLayout4.setBackgroundResource(R.drawable.selector_accent_bg);
        } else {
            relativeLayout4.setBackgroundResource(R.drawable.selector_grey_bg);
        }
    }

    /**
     * Refreshes the rows before the panels, so the visibility choice in updateView matches the
     * list now shown.
     */
    private void setView() {
        adapter.notifyDataSetChanged();
        updateView();
    }

    /**
     * Replaces the screen with the no-network panel only when there is nothing to show; isShown
     * skips the redundant view changes when it is already visible. With goods present, a network
     * error message is shown and the list is kept.
     */
    private void setNoNetwork() {
        if (cat_list.size() < 1) {
            if (!include_nowifi.isShown()) {
                lv_content.setVisibility(View.GONE);
                include_noresult.setVisibility(View.GONE);
                include_nowifi.setVisibility(View.VISIBLE);
                layout_err.setVisibility(View.VISIBLE);
            }
        } else {
            SysUtils.showNetworkError();
        }
    }

    /**
     * Plain double-to-string concatenation, so for example 12.5 shows as "￥12.5" and 30 as
     * "￥30.0".
     */
    private void updateMoney() {
        textView7.setText("￥" + productMoney);
        shipping_fee.setText("￥" + wlMoney);
        textView14.setText("￥" + totalMoney);
    }

    /**
     * Used both to preview, with isFinish false (repricing and reloading shipping options), and to
     * submit, with isFinish true. The body is a list holding the items, then the options map; each
     * item is [goodsId, num, itemKey]. For example, goods 5 bought twice gives [[5, 2, key],
     * {address_id, submit 0, shipping_id, from_cart, text}].
     */
    private void okOrder(final boolean isFinish) {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("address_id", address_id);
        param.put("submit", (isFinish) ? 1 : 0);
        param.put("shipping_id", shipping_id);
        param.put("from_cart", (fromCart) ? 1 : 0);
        // The note from the footer is sent on every call, so it is included when the order is
        // submitted.
        param.put("text", editText3.getText().toString());

        List<Object> paramList = new ArrayList<Object>();
        ArrayList<ArrayList<Object>> itemList = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < cat_list.size(); i++) {
            CartGoods bean = cat_list.get(i);
            ArrayList<Object> item = new ArrayList<Object>();
            item.add(bean.getGoodsId());
            item.add(bean.getNum());
            item.add(bean.getItemKey());
            itemList.add(item);
        }
        paramList.add(itemList);
        paramList.add(param);

        String postData = StoreUtils.postData(StoreOrderActivity.this, "order.checkout", paramList);
        String sign = StoreUtils.getSign(postData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");

        CustomRequest request = new CustomRequest(Request.Method.POST,
                SysUtils.getStoreServiceUri(""), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Hidden first, so the loading dialog closes on every reply, including
                        // ones that fail to parse.
                        hideLoading();
                        try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                int error = dataObject.getInt("error");
                                if (error == 0) {
                                    if (!isFinish) {
                                        // Preview branch: it rebuilds the shipping options, adopts
                                        // a default shipping choice if none is set, then updates
                                        // the totals, the list and the shipping label.
                                        isSuccess = true;

                                        JSONArray array = dataObject.getJSONArray("shipping_list");
                                        shippingList.clear();
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject b = array.optJSONObject(i);

                                                Shipping bean = new Shipping();
                                                bean.setId(b.getInt("id"));
                                                bean.setName(b.getString("name"));
                                                bean.setFee(b.getDouble("fee"));

                                                // Only the first option is adopted while no shipping
                                                // is chosen; for example, ids [4, 9] with
                                                // shipping_id 0 select 4, and 9 does not override
                                                // it.
                                                if (shipping_id <= 0) {
                                                    shipping_id = b.getInt("id");
                                                }

                                                shippingList.add(bean);
                                            }
                                        }

                                        // A missing "summary" or money field throws here and skips
                                        // the later updates; isSuccess has already been set above.
                                        JSONObject summaryObject = dataObject.getJSONObject("summary");
                                        totalMoney = summaryObject.getDouble("money");
                                        wlMoney = summaryObject.getDouble("wl_money");
                                        productMoney = summaryObject.getDouble("product_money");
                                        updateMoney();
                                        setView();

                                        // Shows the name of the selected option; if shipping_id is
                                        // not in the new list, the label keeps its previous text.
                                        for (int i = 0; i < shippingList.size(); i++) {
                                            Shipping bean = shippingList.get(i);
                                            if (bean.getId() == shipping_id) {
                                                editText1.setText(bean.getFormatName());
                                                break;
                                            }
                                        }
                                    } else {
                                        //更新购物车记录
                                        sendBroadcast(new Intent("com.belriro.exam.receiver.cart_update"));
                                        // The order id and amount from the submit reply go to
                                        // PayActivity as "order_id" and "pay_money", and this
                                        // screen finishes so Back does not return to checkout.
                                        String orderId = dataObject.getString("order_id");
                                        double amount = dataObject.getDouble("amount");

                                        Bundle b = new Bundle();
                                        b.putString("order_id", orderId);
                                        b.putDouble("pay_money", amount);

                                        SysUtils.startAct(StoreOrderActivity.this, new PayActivity(), b);
                                        StoreOrderActivity.this.finish();
                                    }
                                } else {
                                    // On a server-side error only the message is shown; isSuccess,
                                    // the totals and the shipping list keep their earlier values.
                                    SysUtils.showError(dataObject.getString("message"));
                                }
                            } else {
                                SysUtils.showError(jsonObject.getString("data"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideLoading();
                        SysUtils.showNetworkError();
                    }
                }
        );

        // Volley delivers its callbacks later on the main thread, so hideLoading in them always
        // runs after the showLoading that follows.
        executeRequest(request);
        showLoading(this, "请稍等......");
    }

    /**
     * Out-of-range indexes, such as -1, are ignored; a valid pick sets shipping_id before the
     * preview so the new price uses it.
     */
    private void okShipping(int index) {
        if (index >= 0 && index < shippingList.size()) {
            Shipping b = shippingList.get(index);

            shipping_id = b.getId();
            okOrder(false);
        }
    }

    /**
     * Supplies one row per cat_list entry. The header and footers are not counted here because
     * ListView wraps this adapter and passes in positions that exclude the header.
     */
    public class StoreAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(StoreOrderActivity.this);

        /**
         * Shows a placeholder while loading, caches in memory and on disk, and respects the EXIF
         * orientation. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        @Override
        public int getCount() {
            return cat_list.size();
        }

        @Override
        public Object getItem(int position) {
            return cat_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows look up their views once and keep them in a ViewHolder tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                try {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_store_order, null);

                    holder.tv_resume = (TextView) convertView.findViewById(R.id.tv_resume);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    holder.textView11 = (TextView) convertView.findViewById(R.id.textView11);
                    holder.textView25 = (TextView) convertView.findViewById(R.id.textView25);
                    convertView.setTag(holder);
                } catch (Exception e) {

                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CartGoods data = cat_list.get(position);
            if (data != null) {
                holder.tv_title.setText(data.getTitle());
                holder.tv_resume.setText(data.getItemKeyLabel());
                holder.textView11.setText("￥" + data.getMoney());

                // With no logo the placeholder is set directly, so a recycled row does not keep
                // the previous item's image.
                if (!StringUtils.isEmpty(data.getLogo())) {
                    imageLoader.displayImage(data.getLogo(), holder.imageView1,
                            options);
                } else {
                    holder.imageView1.setImageResource(R.drawable.placeholder_default);
                }

                // Tapping the image opens GoodsActivity with this row's goods_id.
                holder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        b.putInt("goods_id", data.getGoodsId());

                        SysUtils.startAct(StoreOrderActivity.this, new GoodsActivity(), b);
                    }
                });
                // The quantity is shown with a multiplication sign, for example "×2".
                holder.textView25.setText("×" + data.getNum());
            }

            return convertView;
        }
    }

    /**
     * Caches the row's views so getView looks them up only when a row is first inflated.
     */
    static class ViewHolder {
        public TextView textView11;
        public TextView textView25;
        public TextView tv_title;
        public TextView tv_resume;
        public ImageView imageView1;
    }
}
