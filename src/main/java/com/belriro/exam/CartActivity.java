/*
 * Shows the shopping cart and lets the user select, check out, collect, delete and change the
 * quantity of items. The list comes from CartUtils.getCartList. The three request methods here
 * (cart.modify, cart.delete, cart.select) each send a signed POST of data, signature and version
 * to the store service URI. On success, each patches cat_list in place or replaces it, takes the
 * total from the response summary when present, and rebinds the adapter. cat_list is the shared
 * state read by the adapter, the bottom bars, the toolbar count and the menu. A boolean edit flag
 * switches the row layout, the bottom bar, the menu and which of the two per-row selection flags
 * the bulk actions read. Normal-mode selection is stored on the server, while edit-mode selection
 * lives only in the row objects.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.CartGoods;
import com.belriro.util.CartListListener;
import com.belriro.util.CartUtils;
import com.belriro.util.CustomRequest;
import com.belriro.util.GoodsCollectUtils;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CartActivity extends BaseActivity {
    /**
     * Rows of the cart as last loaded. The adapter, the totals and every selection helper read
     * this field on each call, so replacing it (in loadData or delCart) is picked up on the next
     * rebind.
     */
    public ArrayList<CartGoods> cat_list;

    private ListView lv_content = null;
    /**
     * In onCreate this adapter is wrapped in AlphaInAnimationAdapter, but resetAdapter later puts
     * a fresh, unwrapped instance directly on the list.
     */
    private CartAdapter adapter = null;
    private SwipeRefreshLayout refresh_header = null;

    /**
     * Container for the two full-screen states below. It is shown instead of lv_content when there
     * are no rows, and the code paths that show it make one of include_noresult or include_nowifi
     * visible and hide the other.
     */
    private View layout_err = null;
    private View include_noresult = null;
    private Button load_btn_retry = null;
    private TextView load_tv_noresult = null;
    private View include_nowifi = null;
    private Button load_btn_refresh_net = null;

    private RelativeLayout relativeLayout2 = null;
    private RelativeLayout relativeLayout3 = null;
    private RelativeLayout relativeLayout4 = null;
    /**
     * Bottom bar for normal mode with the checkout count; linearLayout6 is the edit-mode bar.
     * updateSummaryInfo shows at most one of them and hides both when the cart is empty.
     */
    private RelativeLayout linearLayout5 = null;
    private RelativeLayout linearLayout6 = null;
    private TextView textView13 = null;
    private TextView textView14 = null;

    /**
     * Select-all box for normal mode, which goes through the server. cb_edit_right is the
     * edit-mode box, which only changes local flags.
     */
    private CheckBox cb_right = null;
    private CheckBox cb_edit_right = null;
    /**
     * EditText of the quantity dialog most recently built; it is reassigned each time a dialog is
     * created so that dialog's positive callback can read the typed number.
     */
    private EditText et_sn = null;
    /**
     * Cart total as reported by the server, taken from the list load or from the summary object of
     * a modify, delete or select response, and displayed by updateMoney.
     */
    private double totalMoney = 0;
    private double wlMoney = 0;
    /**
     * Sum of item quantities rather than of rows, recomputed in updateView. It drives the toolbar
     * title and whether onCreateOptionsMenu inflates any menu.
     */
    private int cartNum = 0;
    /**
     * Edit mode flag: it picks the row layout in getView, the bottom bar, the menu resource, and
     * whether the getSelected helpers read editSelect or select.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter("com.belriro.exam.receiver.cart_update"));
        setContentView(R.layout.activity_cart);
        this.initToolbar(this);
        // cartNum is still 0 here, so the title starts without a count.
        this.updateCartTitle();

        this.linearLayout5 = (RelativeLayout)findViewById(R.id.linearLayout5);
        this.linearLayout6 = (RelativeLayout)findViewById(R.id.linearLayout6);

        this.relativeLayout4 = (RelativeLayout)this.findViewById(R.id.relativeLayout4);
        this.relativeLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTotalNum counts quantities of server-selected rows, so checkout is refused
                // when nothing is selected even if the cart has items.
                if(getTotalNum() < 1){
                    SysUtils.showError("你还没有选择要购买的商品");
                }else{
                    // Opens the order screen without passing any extras from the cart.
                    SysUtils.startAct(CartActivity.this, new StoreOrderActivity());
                }
            }
        });

        this.relativeLayout3 = (RelativeLayout)this.findViewById(R.id.relativeLayout3);
        this.relativeLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goods ids come from editSelect or select depending on isEdit and are passed to
                // batchCollect as strings.
                List goodsIdArr = getSelectedGoodsIds();
                if(goodsIdArr.size() < 1){
                    SysUtils.showError("你还没有选择要收藏的商品");
                }else{
                    GoodsCollectUtils.batchCollect(CartActivity.this, goodsIdArr);
                }
            }
        });
        this.textView13 = (TextView)this.findViewById(R.id.textView13);

        this.cb_right = (CheckBox)this.findViewById(R.id.cb_right);
        this.cb_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox)v;
                // Sends every row's cart id with the box's new state in a single cart.select call.
                // The rows' flags change only when the server accepts, inside doSelect's response
                // handler.
                List<String> selectList = new ArrayList<>();
                for(int i = 0;i < cat_list.size();i++){
                    CartGoods bean = cat_list.get(i);
                    selectList.add(String.valueOf(bean.getCid()));
                }
                doSelect(selectList, c.isChecked()?1:0);
            }
        });

        this.cb_edit_right = (CheckBox)findViewById(R.id.cb_edit_right);
        this.cb_edit_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox c = (CheckBox)v;
                // Edit-mode select-all is purely local: each row's editSelect is set and no
                // request is made. updateSummaryInfo then refreshes the bars and the menu.
                for(int i = 0;i < cat_list.size();i++){
                    CartGoods bean = cat_list.get(i);
                    bean.setEditSelect(c.isChecked()?1:0);
                    cat_list.set(i, bean);
                }
                adapter.notifyDataSetChanged();

                updateSummaryInfo();
            }
        });
        this.textView14 = (TextView)this.findViewById(R.id.textView14);

        //主体内容
        this.layout_err = this.findViewById(R.id.layout_err);

        //没有数据
        this.include_noresult = this.layout_err.findViewById(R.id.include_noresult);

        this.load_btn_retry = (Button)this.layout_err.findViewById(R.id.load_btn_retry);
        // The empty-cart panel offers no retry button; only the offline panel has one.
        this.load_btn_retry.setVisibility(View.GONE);

        this.load_tv_noresult = (TextView)this.layout_err.findViewById(R.id.load_tv_noresult);
        this.load_tv_noresult.setText("啊哦，购物车里还没有商品");
        // Puts the empty-cart icon above the message as a top drawable.
        this.load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_no_result_melt,0,0);

        //断网
        this.include_nowifi = this.layout_err.findViewById(R.id.include_nowifi);
        this.load_btn_refresh_net = (Button)this.include_nowifi.findViewById(R.id.load_btn_refresh_net);
        // The offline panel's button reloads without turning on the swipe spinner.
        this.load_btn_refresh_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        this.relativeLayout2 = (RelativeLayout)this.findViewById(R.id.relativeLayout2);
        this.relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cart ids come from editSelect in edit mode and from select otherwise; delCart
                // asks for confirmation before sending anything.
                List delCartIdsArr = getSelectedCartIds();
                if(delCartIdsArr.size() < 1){
                    SysUtils.showError("你还没有选择要删除的商品");
                }else{
                    delCart(delCartIdsArr);
                }
            }
        });

        // Starts empty so the size checks in the helpers work before the first load finishes.
        this.cat_list = new ArrayList<>();
        this.lv_content = (ListView)this.findViewById(R.id.lv_content);
        // A spacer footer follows the rows. It is not part of cat_list, which the position check
        // in the click handler accounts for.
        View bottomView = LayoutInflater.from(this).inflate(R.layout.set_bottom_spacer, lv_content, false);
        lv_content.addFooterView(bottomView);

        this.adapter = new CartAdapter();
        // The animated wrapper is only in use until the first resetAdapter call, which the first
        // finished load triggers through setView and doEditReset.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(this.adapter);
        animationAdapter.setAbsListView(this.lv_content);
        this.lv_content.setAdapter(animationAdapter);
        this.lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an index in cat_list. With no headers, tapping the
                // footer spacer gives position cat_list.size(), which the range check excludes.
                int real_position = position - lv_content.getHeaderViewsCount();
                if(real_position >= 0 && real_position < cat_list.size()){
                    CartGoods goods = cat_list.get(real_position);
                }
            }
        });
        this.refresh_header = (SwipeRefreshLayout)this.findViewById(R.id.refresh_header);
        this.refresh_header.setColorSchemeResources(R.color.ptr_red, R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);
        this.refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Posted so the spinner and the first load start after onCreate returns and the view is
        // attached.
        this.refresh_header.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                loadData();
            }
        });
    }

    private void setRefreshing(boolean refresh) {
        this.refresh_header.setRefreshing(refresh);
    }
    /**
     * Fetches the cart through CartUtils. A network failure stops the spinner and shows the
     * offline state, and onSuccess stops the spinner. onFinish installs the returned list and
     * total, then rebuilds the view, which also leaves edit mode.
     */
    private void loadData() {
        CartUtils.getCartList(this, new CartListListener() {
            @Override
            public void onStart() {}
            @Override
            public void onNetworkError() {
                setRefreshing(false);
                setNoNetwork();
            }

            @Override
            public void onSuccess() {
                setRefreshing(false);
            }

            @Override
            public void onFinish(ArrayList<CartGoods> goodsList,double money,double wl_money,double product_money) {
                // The new list replaces the old one wholesale. setView then creates a new adapter,
                // so every row is rebound from it.
                cat_list = goodsList;
                totalMoney = money;
                wlMoney = wl_money;
                updateMoney();

                setView();
            }
        });
    }

    private void updateMoney(){
        // Shows totalMoney after a yuan sign using the double's default string form; for example,
        // 12.5 shows as ￥12.5 and 30 as ￥30.0.
        this.textView14.setText("￥"+ this.totalMoney);
    }
    /**
     * Recounts cartNum from quantities (rows of 2 and 3 give 5), updates the title, swaps between
     * the list and the empty panel, and refreshes the bottom bars. It is called after any change
     * to quantities or rows.
     */
    private void updateView() {
        this.cartNum = 0;
        for(int i = 0;i < this.cat_list.size();i++){
            CartGoods bean = this.cat_list.get(i);
            this.cartNum += bean.getNum();
        }

        this.updateCartTitle();
        if(this.cat_list.size() < 1){
            this.lv_content.setVisibility(View.GONE);
            this.include_nowifi.setVisibility(View.GONE);
            this.include_noresult.setVisibility(View.VISIBLE);
            this.layout_err.setVisibility(View.VISIBLE);
        }else{
            this.include_noresult.setVisibility(View.GONE);
            this.include_nowifi.setVisibility(View.GONE);

            this.layout_err.setVisibility(View.GONE);
            this.lv_content.setVisibility(View.VISIBLE);
        }
        this.updateSummaryInfo();
    }
    /**
     * Used after a full load: it recomputes counts and layout, then drops back to normal mode with
     * a fresh adapter.
     */
    private void setView() {
        this.updateView();
        this.doEditReset();
    }
    /**
     * With an empty list, the offline panel replaces everything. With rows already shown, only a
     * network error message appears, so the existing list stays visible. The isShown check skips
     * the swap when the panel is already up.
     */
    private void setNoNetwork() {
        if(this.cat_list.size() < 1){
            if(!this.include_nowifi.isShown()){
                this.lv_content.setVisibility(View.GONE);
                this.include_noresult.setVisibility(View.GONE);
                this.include_nowifi.setVisibility(View.VISIBLE);

                this.layout_err.setVisibility(View.VISIBLE);
            }
        }else{
            SysUtils.showNetworkError();
        }
    }
    /**
     * For example, cartNum 4 gives 购物车(4), and 0 gives the bare title.
     */
    private void updateCartTitle(){
        if (this.cartNum > 0) {
            this.setToolbarTitle("购物车(" + this.cartNum + ")");
        } else {
            this.setToolbarTitle("购物车");
        }
    }

    /**
     * Nothing is inflated while the cart has no items, so no menu item appears. updateSummaryInfo
     * calls invalidateOptionsMenu, so this reruns after each change to cartNum or isEdit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (this.cartNum > 0) {
            if(this.isEdit){
                getMenuInflater().inflate(R.menu.menu_cart_ok, menu);
            }else{
                getMenuInflater().inflate(R.menu.menu_cart, menu);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // menu_edit enters edit mode and menu_edit_ok leaves it. Both rebuild the adapter so rows
        // are inflated with the layout for the new mode.
        if (id == R.id.menu_edit) {
            this.doEdit();
            return true;
        }else if (id == R.id.menu_edit_ok) {
            this.doEditOk();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving edit mode does not clear the editSelect flags stored on the rows.
     */
    private void doEditReset(){
        this.isEdit = false;
        this.resetAdapter();
        this.updateSummaryInfo();
    }
    private void doEdit(){
        this.isEdit = true;
        this.resetAdapter();
        this.updateSummaryInfo();
    }
    /**
     * Finishing an edit sends no request itself, because quantity changes were already sent one at
     * a time through updateCartNum.
     */
    private void doEditOk(){
        this.doEditReset();
    }

    /**
     * Setting a new adapter makes the ListView discard its recycled rows, so getView inflates
     * every row again with the layout for the current isEdit. Only notifying the old adapter would
     * reuse rows built for the other mode.
     */
    private void resetAdapter(){
        this.adapter = new CartAdapter();
        this.lv_content.setAdapter(this.adapter);
    }
    /**
     * With an empty cart both bars are hidden. Otherwise, edit mode shows linearLayout6 and normal
     * mode shows linearLayout5 with the checkout label; for example, selected quantities 2 and 1
     * give 结算(3).
     */
    private void updateSummaryInfo(){
        if(cat_list.size() < 1){
            this.linearLayout5.setVisibility(View.GONE);
            this.linearLayout6.setVisibility(View.GONE);
        }else{
            if(this.isEdit){
                this.linearLayout5.setVisibility(View.GONE);
                this.linearLayout6.setVisibility(View.VISIBLE);
            }else{
                this.linearLayout6.setVisibility(View.GONE);

                int totalNum = this.getTotalNum();
                this.textView13.setText("结算("+ totalNum +")");
                this.linearLayout5.setVisibility(View.VISIBLE);
            }
        }

        //显示OK或编辑菜单按钮
        invalidateOptionsMenu();
    }

    /**
     * Sums quantities of rows whose server-side select flag is 1, regardless of edit mode. For
     * example, selected rows of 2 and 3 plus an unselected row of 5 give 5.
     */
    private int getTotalNum(){
        int totalNum = 0;
        for(int i = 0;i < this.cat_list.size();i++){
            CartGoods bean = this.cat_list.get(i);
            if(bean.getSelect() == 1){
                totalNum += bean.getNum();
            }
        }
        return totalNum;
    }

    /**
     * 修改购物车中商品的数量
     * @param cart_id
     * @param newNum
     */
    private void updateCartNum(int cart_id,int newNum){
        // Non-positive ids and quantities are ignored, so decrementing a quantity of 1 to 0 sends
        // nothing. The request parameters are the cart id and then the new quantity.
        if(cart_id > 0 && newNum > 0){
            List<Object> param = new ArrayList<>();
            param.add(cart_id);
            param.add(newNum);
            // StoreUtils.postData builds the payload from the method name and parameter list, and
            // the payload is then signed. The POST carries data, signature and a fixed version
            // field, the same shape used by delCart and doSelect.
            String data = StoreUtils.postData(this, "cart.modify",param);
            String signature = StoreUtils.getSign(data);

            Map<String, String> map = new HashMap<>();
            map.put("data", data);
            map.put("signature", signature);
            map.put("version", "0.0.1");

            CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Both listeners hide the loading dialog that is shown right after the
                            // request is queued.
                            hideLoading();
                            try {
                                // Success needs code 0 at the top level and error 0 inside data. A
                                // failed check at either level shows the same failure message,
                                // while a JSON exception is only printed.
                                int error_code = response.getInt("code");
                                if(error_code == 0){
                                    JSONObject retData = response.getJSONObject("data");
                                    int error = retData.getInt("error");
                                    if(error == 0){
                                        // The local quantity and totals are updated only when the
                                        // response carries a summary object.
                                        JSONObject summary = retData.optJSONObject("summary");
                                        if(summary != null){
                                            totalMoney = summary.getDouble("money");
                                            wlMoney = summary.getDouble("wl_money");
                                            updateMoney();

                                            // Finds the row by cart id, stores the new quantity,
                                            // calls updateOpState, rebinds the list and recounts
                                            // through updateView. The loop stops at the first
                                            // matching id.
                                            for(int i = 0;i < cat_list.size();i++){
                                                CartGoods bean = cat_list.get(i);
                                                if(bean.getCid() == cart_id){
                                                    bean.setNum(newNum);
                                                    bean.updateOpState();

                                                    cat_list.set(i,bean);//替换list中的这个元素

                                                    adapter.notifyDataSetChanged();

                                                    updateView();
                                                    break;
                                                }
                                            }
                                        }
                                    }else{
                                        SysUtils.showError("更新购物车数量失败");
                                    }
                                }else{
                                    SysUtils.showError("更新购物车数量失败");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    SysUtils.showNetworkError();
                }
            });
            // The response is delivered later on the main thread, so showLoading runs before
            // either listener can call hideLoading.
            this.executeRequest(request);
            this.showLoading(this, "请稍等......");
        }
    }
    /**
     * Returns cart ids as strings, read from the flag that matches the current mode: editSelect in
     * edit mode, select otherwise.
     */
    private List<String> getSelectedCartIds(){
        List ret = new ArrayList<>();
        for(int i = 0;i < this.cat_list.size();i++){
            CartGoods bean = this.cat_list.get(i);
            if(this.isEdit){
                if(bean.getEditSelect() == 1){
                    ret.add(String.valueOf(bean.getCid()));
                }
            }else{
                if(bean.getSelect() == 1){
                    ret.add(String.valueOf(bean.getCid()));
                }
            }
        }
        return ret;
    }
    /**
     * Uses the same selection rule as getSelectedCartIds but collects goods ids, so two selected
     * cart rows of the same goods add that goods id twice.
     */
    private List<String> getSelectedGoodsIds(){
        List ret = new ArrayList<>();
        for(int i = 0;i < this.cat_list.size();i++){
            CartGoods bean = this.cat_list.get(i);
            if(this.isEdit){
                if(bean.getEditSelect() == 1){
                    ret.add(String.valueOf(bean.getGoodsId()));
                }
            }else{
                if(bean.getSelect() == 1){
                    ret.add(String.valueOf(bean.getGoodsId()));
                }
            }
        }
        return ret;
    }
    /**
     * Asks for confirmation first. Only the positive button builds and sends the cart.delete
     * request, whose single parameter is the whole id list.
     */
    private void delCart(List delIds){
        new MaterialDialog.Builder(this)
                .content("确定删除？").theme(SysUtils.getDialogTheme())
                .positiveText("确定")
                .negativeText("取消")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        List<Object> param = new ArrayList<>();
                        param.add(delIds);
                        String data = StoreUtils.postData(CartActivity.this, "cart.delete",param);
                        String signature = StoreUtils.getSign(data);

                        Map<String, String> map = new HashMap<>();
                        map.put("data", data);
                        map.put("signature", signature);
                        map.put("version", "0.0.1");

                        CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        hideLoading();
                                        try {
                                            int error_code = response.getInt("code");
                                            if(error_code == 0){
                                                JSONObject retData = response.getJSONObject("data");
                                                int error = retData.getInt("error");
                                                if(error == 0){
                                                    // On success the total is refreshed and cat_list is
                                                    // rebuilt without the deleted rows. For example,
                                                    // deleting "7" and "9" from rows with cart ids 5, 7
                                                    // and 9 leaves only 5.
                                                    JSONObject summary = retData.optJSONObject("summary");
                                                    if(summary != null){
                                                        totalMoney = summary.getDouble("money");
                                                        wlMoney = summary.getDouble("wl_money");
                                                        updateMoney();

                                                        ArrayList<CartGoods> new_list = new ArrayList<>();
                                                        for (int i = 0; i < cat_list.size();i++){
                                                            CartGoods bean = cat_list.get(i);
                                                            boolean needDel = false;
                                                            for(int j = 0;j < delIds.size();j++){
                                                                // delIds holds the string ids from
                                                                // getSelectedCartIds, so each one is parsed back to
                                                                // an int before comparing.
                                                                if(Integer.parseInt((String)delIds.get(j)) == bean.getCid()){
                                                                    needDel = true;
                                                                    break;
                                                                }
                                                            }
                                                            if(needDel == false){
                                                                new_list.add(bean);
                                                            }
                                                        }
                                                        // A new list is installed instead of removing rows
                                                        // in place. The adapter reads cat_list on each call,
                                                        // so notifying it is enough; updateView then
                                                        // recounts, shows the empty panel if nothing is
                                                        // left, and refreshes the bars.
                                                        cat_list = new_list;
                                                        adapter.notifyDataSetChanged();

                                                        updateView();
                                                    }
                                                }else{
                                                    SysUtils.showError("删除失败");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideLoading();
                                SysUtils.showNetworkError();
                            }
                        });
                        executeRequest(request);
                        showLoading(CartActivity.this, "请稍等......");
                    }
                })
                .show();
    }
    /**
     * Sends cart.select with the string cart ids and a status of 1 to select or 0 to clear. The
     * rows' select flags change only after the server answers with code 0 and error 0.
     */
    private void doSelect(final List selectList,final int status){
        List<Object> param = new ArrayList<>();
        param.add(selectList);
        param.add(status);
        String data = StoreUtils.postData(this, "cart.select",param);
        String signature = StoreUtils.getSign(data);

        Map<String, String> map = new HashMap<>();
        map.put("data", data);
        map.put("signature", signature);
        map.put("version", "0.0.1");

        CustomRequest request = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();
                        try {
                            int error_code = response.getInt("code");
                            if(error_code == 0){
                                JSONObject retData = response.getJSONObject("data");
                                int error = retData.getInt("error");
                                if(error == 0){
                                    // Sets the status on each row whose cart id appears in
                                    // selectList; when called from the select-all box, that is
                                    // every row.
                                    for(int i = 0;i < cat_list.size();i++){
                                        CartGoods bean = cat_list.get(i);
                                        for(int j = 0;j < selectList.size();j++){
                                            if(bean.getCid() == Integer.parseInt((String)selectList.get(j))){
                                                bean.setSelect(status);
                                                cat_list.set(i,bean);
                                                break;
                                            }
                                        }
                                    }

                                    // The summary is optional here: if it is missing, the flags
                                    // still change but the displayed total stays as it was.
                                    JSONObject summary = retData.optJSONObject("summary");
                                    if(summary != null){
                                        totalMoney = summary.getDouble("money");
                                        wlMoney = summary.getDouble("wl_money");
                                        updateMoney();
                                    }
                                    // Rebinding redraws the checkboxes from the updated flags, and
                                    // updateSummaryInfo refreshes the checkout count.
                                    adapter.notifyDataSetChanged();
                                    updateSummaryInfo();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                SysUtils.showNetworkError();
            }
        });
        this.executeRequest(request);
        this.showLoading(CartActivity.this, "请稍等......");
    }
    /**
     * Caches row views. pop_num, pop_reduce and pop_add are filled only for the edit layout and
     * textView25 only for the normal layout, so which fields are set depends on the mode the row
     * was inflated in.
     */
    static class ViewHolder {

        public TextView tv_resume;
        public TextView tv_title;
        public ImageView imageView1;
        public TextView textView11;
        public CheckBox cb_left;
        public TextView textView25;

        public TextView pop_num;
        public ImageButton pop_reduce;
        public ImageButton pop_add;
    }

    /**
     * Binds cat_list rows and reads the activity's isEdit for each row, which is why a mode change
     * replaces the adapter instead of notifying it.
     */
    public class CartAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private DisplayImageOptions options = null;
        public CartAdapter() {
            this.inflater = LayoutInflater.from(CartActivity.this);
            this.options = SysUtils.imageOption();
        }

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
            // The position doubles as the id, so ids follow list order rather than cart ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final CartGoods data = cat_list.get(position);

            // A row is inflated only when no recycled view is offered; a recycled view keeps the
            // layout of the mode it was created in.
            if (convertView == null) {
                try {
                    holder = new ViewHolder();
                    // Edit rows have quantity controls and normal rows a ×count label. Both
                    // layouts share the title, label, price, image and checkbox ids.
                    if(isEdit){
                        convertView = this.inflater.inflate(R.layout.item_cart_edit, null);
                    }else{
                        convertView = this.inflater.inflate(R.layout.item_cart, null);
                    }
                    holder.tv_resume = (TextView)convertView.findViewById(R.id.tv_resume);
                    holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
                    holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
                    holder.textView11 = (TextView)convertView.findViewById(R.id.textView11);

                    holder.cb_left = (CheckBox)convertView.findViewById(R.id.cb_left);
                    if(isEdit){
                        holder.pop_num = (TextView)convertView.findViewById(R.id.pop_num);

                        holder.pop_reduce = (ImageButton)convertView.findViewById(R.id.pop_reduce);
                        holder.pop_add = (ImageButton)convertView.findViewById(R.id.pop_add);
                    }else{
                        holder.textView25 = (TextView)convertView.findViewById(R.id.textView25);
                    }

                    convertView.setTag(holder);

                } catch (Exception e) {

                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data != null) {
                holder.tv_title.setText(data.getTitle());
                holder.tv_resume.setText(data.getItemKeyLabel());
                holder.textView11.setText("￥" + data.getMoney());

                // The logo is loaded with the shared display options. An empty logo shows the
                // default placeholder, which also replaces any image left on a recycled row.
                if (StringUtils.isEmpty(data.getLogo()) == false) {
                    imageLoader.displayImage(data.getLogo(), holder.imageView1, options);
                } else {
                    holder.imageView1.setImageResource(R.drawable.placeholder_default);
                }
                // Tapping the image opens the goods page with goods_id in the bundle, in either
                // mode.
                holder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putInt("goods_id",data.getGoodsId());
                        SysUtils.startAct(CartActivity.this, new GoodsActivity(), b);
                    }
                });
                if(isEdit){
                    // Edit mode shows the local editSelect flag, and ticking the box changes only
                    // that flag on this row without sending a request.
                    holder.cb_left.setChecked((data.getEditSelect() == 1)?true:false);
                    holder.cb_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox c = (CheckBox)v;

                            data.setEditSelect(c.isChecked()?1:0);//保存状态(存在一个临时变量中)
                            cat_list.set(position, data);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    //数量产选择
                    holder.pop_num.setText(""+data.getNum());
                    holder.pop_num.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is built before it is shown so its custom EditText and
                            // positive button can be wired first.
                            MaterialDialog dialog = new MaterialDialog.Builder(CartActivity.this)
                                    .title("设置购买数量").theme(SysUtils.getDialogTheme())
                                    .customView(R.layout.goods_modify_number, true)
                                    .positiveText("确定")
                                    .negativeText("取消")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            // Reads the shared et_sn field, which points at this
                                            // dialog's EditText. The number is checked again
                                            // against 1 to maxNum before updateCartNum is called.
                                            final String et_str = et_sn.getText().toString();
                                            if(StringUtils.isEmpty(et_str) == false){
                                                int num = Integer.parseInt(et_str);
                                                if (num > 0 && num <= data.getMaxNum()) {
                                                    updateCartNum(data.getCid(),num);
                                                }
                                            }
                                        }
                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                        }
                                    })
                                    .build();

                            final View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
                            et_sn = (EditText) dialog.getCustomView().findViewById(R.id.et_sn);
                            // Prefills the current quantity.
                            et_sn.setText(String.valueOf(data.getNum()));
                            et_sn.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before,
                                                          int count) {
                                    // Enables the positive button only for a number from 1 to the
                                    // row's maxNum. For example, with maxNum 10, "3" enables it,
                                    // while "0", "12" or empty text disable it.
                                    String ss = s.toString().trim();
                                    boolean isClickable = false;
                                    if (StringUtils.isEmpty(ss) == false) {
                                        int num = Integer.parseInt(ss);
                                        if (num > 0 && num <= data.getMaxNum()) {
                                            isClickable = true;
                                        }
                                    }
                                    if (isClickable) {
                                        positiveAction.setEnabled(true);
                                    } else {
                                        positiveAction.setEnabled(false);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            dialog.show();
                            // The prefilled text was set before the watcher was added, so the
                            // button is turned off here and stays off until the user changes the
                            // text.
                            positiveAction.setEnabled(false);

                        }
                    });

                    //加减
                    if(data.getCanJian() == 1){
                        // The icons follow the row's getCanJian and getCanAdd flags. The click
                        // handlers below check the same flags, so a tap on a disabled icon does
                        // nothing.
                        holder.pop_reduce.setImageResource(R.drawable.ic_buy_jian);
                    }else{
                        holder.pop_reduce.setImageResource(R.drawable.ic_buy_jian_disabled);
                    }
                    if(data.getCanAdd() == 1){
                        holder.pop_add.setImageResource(R.drawable.ic_buy_jia);
                    }else{
                        holder.pop_add.setImageResource(R.drawable.ic_buy_jia_disabled);
                    }
                    holder.pop_reduce.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(data.getCanJian() == 1){
                                // Sends the quantity minus one; from a quantity of 1 this gives 0,
                                // which updateCartNum ignores.
                                int newNum = data.getNum() - 1;//减1

                                updateCartNum(data.getCid(),newNum);
                            }
                        }
                    });
                    holder.pop_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(data.getCanAdd() == 1){
                                // Sends the quantity plus one; the row changes only if the server
                                // reports success.
                                int newNum = data.getNum() + 1;//加1

                                updateCartNum(data.getCid(),newNum);
                            }
                        }
                    });
                }else{
                    // Normal rows show the quantity read-only, for example ×2, with a checkbox
                    // backed by the server-side select flag.
                    holder.textView25.setText("×" + data.getNum());
                    holder.cb_left.setChecked((data.getSelect() == 1)?true:false);
                    // A tap sends cart.select for this single row. The flag and the checkout count
                    // update when the response arrives.
                    holder.cb_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox c = (CheckBox)v;

                            List<String> selectList = new ArrayList<>();
                            selectList.add(String.valueOf(data.getCid()));
                            doSelect(selectList, c.isChecked()?1:0);
                        }
                    });
                }
            }

            return convertView;
        }
    }

    /**
     * Any "com.belriro.exam.receiver.cart_update" broadcast triggers a full reload with the
     * spinner, posted to the UI thread through refresh_header.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh_header.post(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                    loadData();
                }
            });
        }

    };
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The receiver was registered in onCreate. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, and the catch only
            // prints it.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
