/*
 * Shows one order's detail screen. onCreate reads an "order_id" extra, binds the views and calls
 * getOrderDetail. That method posts a signed "order.detail" request; on a successful reply it
 * builds an Order with its goods list and hands it to updateView. updateView fills the labels,
 * inflates one row per goods item and shows only the action buttons that the server's flags allow.
 * The order field is shared between the response handler and the action-button listeners, so those
 * listeners read whichever order was loaded last. A broadcast receiver re-runs getOrderDetail on
 * each refresh broadcast and is unregistered in onDestroy.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.CartGoods;
import com.belriro.entity.Order;
import com.belriro.util.CustomRequest;
import com.belriro.util.OrderUtil;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single order, loaded from the store service by id and reloadable by broadcast.
 */
public class OrderDetailActivity extends BaseActivity  {


    /**
     * Image options from SysUtils.imageOption, reused for every goods logo that updateView loads.
     */
    private DisplayImageOptions options;
    /**
     * Stays null when the launching intent has no "order_id" extra; getOrderDetail then sends null
     * as its only data element.
     */
    private String order_id;
    private TextView textView3,textView5,textView7,textView9,textView10;
    /**
     * linearLayout7 holds the goods rows, which are rebuilt on each updateView; linearLayout2 is
     * the action-button bar; linearLayout8 wraps the order memo.
     */
    private LinearLayout linearLayout7,linearLayout2,linearLayout8;
    private TextView textView15,textView16,textView_title,textView26,order_memo;

    /**
     * TextViews used as buttons: editText1 cancels, editText2 pays, editText3 confirms receipt and
     * editText4 opens the review screen.
     */
    private TextView editText1,editText2,editText3,editText4;
    /**
     * Null until the first response with code 0 and error 0, and replaced with a new Order on
     * every later load.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered once and unregistered in onDestroy, so a refresh broadcast
        // reloads this screen even while it is in the background.
        registerReceiver(broadcastReceiver,new IntentFilter("com.belriro.exam.receiver.refresh_order"));
        setContentView(R.layout.activity_order_detail);
        initToolbar(this);
        setToolbarTitle("教材订单详情");
        options = SysUtils.imageOption();
        // getExtras returns null when the intent carries no extras, hence the null check before
        // containsKey.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null&&bundle.containsKey("order_id")){
            order_id = bundle.getString("order_id");
        }
        linearLayout8 = (LinearLayout)findViewById(R.id.linearLayout8);
        order_memo = (TextView)findViewById(R.id.order_memo);
        // The summary labels, goods container and button bar are looked up inside this included
        // view rather than on the whole window.
        View set_order_item = findViewById(R.id.set_order_item);
        textView3 = (TextView)set_order_item.findViewById(R.id.textView3);
        textView7 = (TextView)set_order_item.findViewById(R.id.textView7);
        textView5 = (TextView)set_order_item.findViewById(R.id.textView5);
        textView9 = (TextView)set_order_item.findViewById(R.id.textView9);
        linearLayout7 = (LinearLayout)set_order_item.findViewById(R.id.linearLayout7);
        linearLayout2 = (LinearLayout)set_order_item.findViewById(R.id.linearLayout2);

        editText1 = (TextView)set_order_item.findViewById(R.id.editText1);
        editText2 = (TextView)set_order_item.findViewById(R.id.editText2);
        editText3 = (TextView)set_order_item.findViewById(R.id.editText3);
        editText4 = (TextView)set_order_item.findViewById(R.id.editText4);
        textView10 = (TextView)set_order_item.findViewById(R.id.textView10);
        textView15 = (TextView)findViewById(R.id.textView15);

        textView16 = (TextView)findViewById(R.id.textView16);
        textView_title = (TextView)findViewById(R.id.textView_title);
        textView26 = (TextView)findViewById(R.id.textView26);
        // Loading starts only after every view field is bound, because the response handler calls
        // updateView, which writes to all of them.
        getOrderDetail();
    }
    /**
     * Sends one POST for the current order_id and shows a loading dialog; the result arrives later
     * in the listeners below.
     */
    private void getOrderDetail() {
        List<Object> data = new ArrayList<Object>();
        data.add(order_id);

        // The payload built by StoreUtils from the method name and data list is sent as "data",
        // next to its signature from StoreUtils.getSign and a fixed version.
        String order_sign = StoreUtils.postData(this,"order.detail", data);
        String sign = StoreUtils.getSign(order_sign);

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("data", order_sign);
        maps.put("signature", sign);
        maps.put("version", "0.0.1");

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), maps,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is hidden before parsing, so it is dismissed even when
                        // parsing throws below.
                        hideLoading();
                        try {
                            int code = response.getInt("code");
                            // Both the outer code and the inner data.error must be 0; any other
                            // value leaves the screen unchanged and shows no message.
                            if (code == 0) {
                                JSONObject data = response.getJSONObject("data");
                                int error = data.getInt("error");
                                if (error == 0) {
                                    order = new Order();
                                    JSONObject orderObject = data.getJSONObject("order");
                                    // getString and getDouble throw JSONException for a missing
                                    // key, which ends parsing in the catch below without calling
                                    // updateView.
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
                                    ArrayList<CartGoods > goodsList = new ArrayList<CartGoods>();
                                    // optJSONArray gives null when "product_list" is absent or not
                                    // an array, which yields an empty goods list and no rows.
                                    JSONArray productList = data.optJSONArray("product_list");
                                    if (productList != null && productList.length() > 0) {
                                        for (int i = 0; i < productList.length(); i++) {
                                            JSONObject productData = productList.optJSONObject(i);
                                            // Cart-only values such as the cart row id, max count
                                            // and selection flags get fixed defaults, because this
                                            // screen only displays the goods.
                                            int id = 0;
                                            JSONObject productObject = productData.getJSONObject("product");
                                            String name = productObject.getString("name");
                                            int goodsId = productObject.getInt("id");
                                            int num = productData.getInt("num");
                                            String logo = productObject.getString("middle_picture");
                                            String itemKey = productData.getString("item_key");
                                            double money = productObject.getDouble("money");
                                            int max_num = 0, is_select = 1, is_edit_select = 0;
                                            String itemKeyLabel = "", comm = "";
                                            // Joins the options into one label. For example,
                                            // [{name:"Color",value:"Red"},{name:"Size",value:"L"}]
                                            // gives "Color: Red, Size: L", since comm is empty
                                            // before the first item.
                                            JSONArray itemList = productData.optJSONArray("item_name_list");
                                            if (itemList != null && itemList.length() > 0) {
                                                for (int j = 0; j < itemList.length(); j++) {
                                                    JSONObject itemData = itemList.optJSONObject(j);
                                                    itemKeyLabel = itemKeyLabel + comm;
                                                    itemKeyLabel = itemKeyLabel + itemData.getString("name") + ": " + itemData.getString("value");
                                                    comm = ", ";
                                                }
                                            }
                                            // The product name passed here is what updateView
                                            // later reads back through getTitle.
                                            CartGoods cart = new CartGoods(id, goodsId, num, 0, max_num, name, logo, itemKey, itemKeyLabel, money, is_select, is_edit_select, 0, 0, 0, "");
                                            goodsList.add(cart);
                                        }

                                    }
                                    order.setGoodsList(goodsList);
                                    // Only the string "1" enables an action. org.json coerces a
                                    // numeric 1 to "1" as well, while "true" or "0" leave the flag
                                    // false.
                                    boolean canPay = orderObject.getString("can_paid").equals("1") ? true : false;
                                    boolean canCacel = orderObject.getString("can_close").equals("1") ? true : false;
                                    boolean canReceive = orderObject.getString("can_receive").equals("1") ? true : false;
                                    boolean canReview = orderObject.getString("can_review").equals("1") ? true : false;
                                    order.setCanPay(canPay);
                                    order.setCanCancel(canCacel);
                                    order.setCanReceive(canReceive);
                                    order.setCanReview(canReview);

                                    // The view is refreshed only after the whole order and goods
                                    // list parsed without an exception.
                                    updateView();
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed, so the screen keeps whatever it
                            // showed before.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP error the spinner is closed and a generic network error is
                // shown; the order is left as it was.
                hideLoading();
                SysUtils.showNetworkError();
            }
        });
        // Volley delivers responses on the main thread after this method returns, so showLoading
        // always runs before the listeners' hideLoading.
        executeRequest(jsObjRequest);
        showLoading(this, "请稍等......");
    }
    /**
     * Rewrites every view from the order field; it needs a non-null order and must run on the main
     * thread, as it does from the response listener.
     */
    private void updateView(){
        textView3.setText("流水号："+order.getId());
        // The state arrives as HTML markup and is rendered through Html.fromHtml rather than shown
        // as raw text.
        textView10.setText( Html.fromHtml(order.getStateHtml()));

        // Amounts are doubles concatenated with Double.toString, so 12.5 shows as "￥12.5" and 10
        // as "￥10.0".
        textView7.setText("￥"+order.getProductMoney());
        textView5.setText("￥"+order.getWlMoney());
        textView9.setText("￥"+order.getMoney());
        textView15.setText(order.getConsignee());
        textView16.setText(order.getMobile());
        textView_title.setText(order.getAddress());
        // The memo section is shown only for non-empty text, and hidden again if a reload returns
        // an empty memo.
        if(!StringUtils.isEmpty(order.getText())){
            order_memo.setText(Html.fromHtml(order.getText()));
            linearLayout8.setVisibility(View.VISIBLE);
        }else{
            linearLayout8.setVisibility(View.GONE);
        }

        textView26.setText("下单时间："+order.getTime());
        // Clearing first keeps a reload from appending a second copy of every goods row.
        linearLayout7.removeAllViews();
        final ArrayList<CartGoods> goodsList = order.getGoodsList();
        for (int i = 0;i<goodsList.size();i++){


            final CartGoods goods = goodsList.get(i);
            // With a null parent, the row's root layout_* attributes from XML are not applied when
            // it is added to linearLayout7.
            LinearLayout goodsView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.order_goods,null);

            ImageView imageView1 = (ImageView)goodsView.findViewById(R.id.imageView1);

            // An empty logo shows the placeholder drawable instead of starting an image load with
            // an empty URI.
            if(!StringUtils.isEmpty(goods.getLogo())){
                imageLoader.displayImage(goods.getLogo(), imageView1, options);
            }else{
                imageView1.setImageResource(R.drawable.placeholder_default);
            }
            TextView tv_content = (TextView)goodsView.findViewById(R.id.tv_content);
            tv_content.setText(goods.getTitle());
            TextView textView25 = (TextView)goodsView.findViewById(R.id.textView25);
            textView25.setText(goods.getItemKeyLabel());

            TextView textView1 = (TextView)goodsView.findViewById(R.id.textView1);
            textView1.setText("￥"+goods.getMoney());

            TextView textView2 = (TextView)goodsView.findViewById(R.id.textView2);
            textView2.setText("×"+goods.getNum());

            // Each listener captures its own final goods, so a tap opens GoodsActivity for that
            // row's goods id.
            goodsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("goods_id",goods.getGoodsId());
                SysUtils.startAct(OrderDetailActivity.this,new GoodsActivity(),b);
            }
        });

            linearLayout7.addView(goodsView);
        }
       // The bar appears only when at least one flag is set, and each button is shown or hidden by
       // its own flag; setOnClickListener replaces the listener attached on an earlier load.
       if(order.getCanPay()||order.getCanCancel()||order.getCanReceive()||order.getCanReview()){
           if(order.getCanCancel()){
               editText1.setVisibility(View.VISIBLE);
               editText1.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       new MaterialDialog.Builder(OrderDetailActivity.this)
                               .content("确定取消订单？")
                               .theme(SysUtils.getDialogTheme())
                               .positiveText("确定")
                               .negativeText("取消")
                               .callback(new MaterialDialog.ButtonCallback() {
                                   @Override
                                   public void onPositive(MaterialDialog dialog) {
                                        // order is read at click time, so the id comes from the
                                        // most recently loaded order.
                                        OrderUtil.cancel(OrderDetailActivity.this, order.getId() );
                                   }
                               })
                               .show();

                       }
               });
           }else{
               editText1.setVisibility(View.GONE);
           }
           // The pay screen gets the order id and the total money (goods plus shipping as sent by
           // the server), not the product subtotal.
           if(order.getCanPay()){
               editText2.setVisibility(View.VISIBLE);
               editText2.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Bundle b = new Bundle();
                       b .putString("order_id",order.getId());
                       b.putDouble("pay_money", order.getMoney());
                       SysUtils.startAct(OrderDetailActivity.this,new PayActivity(),b);
                   }
               });
           }else{
               editText2.setVisibility(View.GONE);
           }
           if(order.getCanReceive()){
               editText3.setVisibility(View.VISIBLE);
               editText3.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       new MaterialDialog.Builder(OrderDetailActivity.this)
                               .content("确定收货？")
                               .theme(SysUtils.getDialogTheme())
                               .positiveText("确定")
                               .negativeText("取消")
                               .callback(new MaterialDialog.ButtonCallback() {
                                   @Override
                                   public void onPositive(MaterialDialog dialog) {
                                       // Confirming receipt runs only after the user accepts the
                                       // dialog; the negative button just closes it.
                                       OrderUtil.success(OrderDetailActivity.this, order.getId() );
                                   }
                               })
                               .show();

                   }
               });
           }else{
               editText3.setVisibility(View.GONE);
           }
           if(order.getCanReview()){
               editText4.setVisibility(View.VISIBLE);
               editText4.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Bundle b = new Bundle();
                       b.putString("order_id",order.getId());
                       // Opens the review screen with only the order id; the goods list is not
                       // passed along.
                       SysUtils.startAct(OrderDetailActivity.this,new OrderReviewActivity(),b);
                   }
               });
           }else{

               editText4.setVisibility(View.GONE);
           }

           linearLayout2.setVisibility(View.VISIBLE);
       }else{
           // With no allowed action, the whole bar is hidden, including any buttons that an
           // earlier load made visible.
           linearLayout2.setVisibility(View.GONE);
       }
    }

    /**
     * Adds nothing to the base class; reloads come only from the refresh broadcast, not from
     * returning to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
        /**
         * unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
         * which the empty catch absorbs.
         */
        @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
        }
    }

    /**
     * Field initializers run before onCreate, so this receiver already exists when onCreate
     * registers it.
     */
    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's contents are ignored: any refresh broadcast reloads the same order_id
            // and shows the loading dialog again.
            getOrderDetail();

        }
    };
}
