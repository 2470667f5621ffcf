/*
 * Shows a bottom popup where the user picks one option per spec and a quantity for a goods item,
 * then either adds it to the cart or goes straight to the order screen. The constructor builds a
 * title and a TagCloudView for each Spec, and stores each tag view back on its Spec so later
 * clicks can recolor it. A tag click keeps only the SpecPrice rows that match the clicked option,
 * then enables or disables the options of the other specs. okSelectedPosition then finds the row
 * matching every current selection and refreshes the picture, price, stock and clamped count. The
 * listener hears of each refresh, of cart additions and of dismissal, so it must be set before the
 * popup is used.
 */
package com.belriro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belriro.entity.CartData;
import com.belriro.entity.CartGoods;
import com.belriro.entity.Goods;
import com.belriro.entity.Spec;
import com.belriro.entity.SpecItem;
import com.belriro.entity.SpecPrice;
import com.belriro.exam.R;
import com.belriro.exam.StoreOrderActivity;
import com.belriro.util.CartAddListener;
import com.belriro.util.CartUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("CommitPrefEdits")
public class BabyPopWindow implements PopupWindow.OnDismissListener, View.OnClickListener {

	/**
	 * Created once in the constructor around the inflated layout; show and dismiss act on this
	 * same instance.
	 */
	private PopupWindow popupWindow;
	
	private TextView textView25;
	private TextView textView1;
	private TextView textView2;
	
	private LinearLayout linearLayout1;
	private ImageView iv_adapter_grid_pic;
	
	private ArrayList<Spec> specList;
	private ArrayList<SpecPrice> specPriceList;
	private Goods goods;
	
	private Context context;
	private OnItemClickListener listener;
	
	private ImageButton pop_add;
	private ImageButton pop_reduce;
	private TextView pop_num;
	private RelativeLayout pop_ok;
	private ImageView pop_del;
	private RelativeLayout pop_cart;
	/**
	 * Stock limit for the quantity. It comes from the goods at first, and from the matched
	 * SpecPrice row once the selection resolves to one.
	 */
	private final int ADDORREDUCE = 1;
	private DisplayImageOptions pic_options;
	private int colorTagNormal = 0;
	private int colorTagSelected = 0;
	private int colorTagDisabled = 0;
	
	private int storageNum = 0;
	/**
	 * Last image passed to updatePic, carried into the CartGoods built for a direct purchase.
	 */
	private String goodsLogo = "";
	
	/**
	 * The Spec lists are changed in place: tag views, valid lists and select/disabled flags are
	 * written back into slist, so the caller's list reflects the popup's state.
	 */
	public BabyPopWindow(Context c, Goods g, ArrayList<Spec> slist, ArrayList<SpecPrice> splist) {
		this.context = c;
		this.goods = g;
		this.specList = slist;
		this.specPriceList = splist;
		
		pic_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder_default)
				.cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
    			.cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中  
    			.bitmapConfig(Bitmap.Config.RGB_565)        //设置图片解码方式  
                .build();
		
		View contentView = LayoutInflater.from(c).inflate(R.layout.adapter_popwindow, null);
		
		pop_add = (ImageButton) contentView.findViewById(R.id.pop_add);
		pop_reduce = (ImageButton) contentView.findViewById(R.id.pop_reduce);
		pop_num = (TextView) contentView.findViewById(R.id.pop_num);
		pop_ok = (RelativeLayout) contentView.findViewById(R.id.pop_ok);
		pop_del = (ImageView) contentView.findViewById(R.id.pop_del);
		pop_cart = (RelativeLayout) contentView.findViewById(R.id.pop_cart);
		// Resolved once here so tagClick can recolor tags without further resource lookups.
		colorTagNormal = context.getResources().getColor(R.color.text_secondary_color);
		colorTagSelected = context.getResources().getColor(R.color.white);
		colorTagDisabled = context.getResources().getColor(R.color.text_hint_color);
		
		
		textView25 = (TextView) contentView.findViewById(R.id.textView25);
		textView25.setText(goods.getTitle());
		textView1 = (TextView) contentView.findViewById(R.id.textView1);
		// Each update call below must come after the view it writes to has been looked up.
		// updatePrice needs textView1, updateNum needs textView2, and updatePic needs the image
		// view found just before it.
		this.updatePrice(goods.getMoney());
		textView2 = (TextView) contentView.findViewById(R.id.textView2);
		
		this.updateNum(goods.getNum());
		// Clamps whatever count the layout starts with to the goods stock and sets the plus/minus
		// icons to match.
		this.updatePopNum();
		
		iv_adapter_grid_pic = (ImageView) contentView.findViewById(R.id.iv_adapter_grid_pic);
		this.updatePic(goods.getLogo());
		
		linearLayout1 = (LinearLayout) contentView.findViewById(R.id.linearLayout1);
		for(int i=0;i<slist.size();i++){
    		Spec bean = slist.get(i);
    		
        	TextView title = (TextView) LayoutInflater.from(context).inflate(R.layout.spec_text, null, false);
        	title.setText(bean.getTitle());
        	linearLayout1.addView(title);
        	
        	ArrayList<SpecItem> item = bean.getItem();
        	
        	TagCloudView tv = (TagCloudView) LayoutInflater.from(context).inflate(R.layout.spec_tag, null, false);
        	List<String> tags = new ArrayList<String>();
        	for(int j=0;j<item.size();j++){
        		SpecItem bean2 = item.get(j);
        		tags.add(bean2.getTitle());
        	}
        		
        	// Copied into a final local so each tag listener remembers which spec row it belongs
        	// to.
        	final int specPosition = i;
        	tv.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

				@Override
				public void onTagClick(int position, TextView tv) {
					BabyPopWindow.this.tagClick(specPosition, position, tv);
				}
			});
        	
        	tv.setTags(tags);
        	linearLayout1.addView(tv);
        	tv.invalidate();
        	
        	// Keeps the tag view on the Spec so tagClick can later reach its TextViews by the same
        	// index as the spec items.
        	bean.setTagView(tv);
        	slist.set(i, bean);
    	}
		
		pop_add.setOnClickListener(this);
		pop_reduce.setOnClickListener(this);
		pop_ok.setOnClickListener(this);
		pop_del.setOnClickListener(this);
		pop_cart.setOnClickListener(this);
		
		//PopupWindow创建
		popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	
		// Dismissing the popup, by any route, ends up calling the listener's onClickOKPop.
		popupWindow.setOnDismissListener(this);
	}
	
	private void updatePrice(double money){
		textView1.setText("￥" + money);
	}
	
	private void updateNum(int num){
		storageNum = num;
		textView2.setText("库存" + num);
	}
	
	private void updatePic(String image){
		goodsLogo = image;
		if(StringUtils.isEmpty(image)){
			iv_adapter_grid_pic.setImageResource(R.drawable.placeholder_default);
		}else{
			ImageLoader.getInstance().displayImage(image, iv_adapter_grid_pic, pic_options);
		}
		
	}
	
	/**
	 * Does nothing if the tapped option is disabled or already selected. Otherwise it filters the
	 * price rows to those whose comma-separated itemKey holds the tapped cid at this spec's index.
	 * Each spec's allowed cids are collected from those rows, and options outside them are
	 * deselected and disabled. For example, with rows "3,7", "3,8" and "4,7", tapping cid 3 in
	 * spec 0 leaves cids 7 and 8 enabled in spec 1 and disables every other option there.
	 */
	private void tagClick(int specPosition, int position, TextView tv){
		int i = 0;
		
		boolean canClick = false;
		Spec specBean = specList.get(specPosition);
    	ArrayList<SpecItem> specItem = specBean.getItem();
    	int specId = 0;
    	for(i=0;i<specItem.size();i++){
    		if(i != position){
    			continue;
    		}
    		
    		SpecItem itemBean = specItem.get(i);
    		if(itemBean.getDisabled() || itemBean.getSelect()){
    			break;
    		}
    		specId = itemBean.getCid();
    		canClick = true;
    		break;
    	}
    	
    	if(canClick){
    		ArrayList<SpecPrice> filterPriceList = new ArrayList<SpecPrice>();
    		for(i=0;i<specPriceList.size();i++){
    			SpecPrice bean = specPriceList.get(i);
    			String itemKey = bean.getItemKey();
    			boolean has = false;
    			if(!StringUtils.isEmpty(itemKey)){
    				String[] itemArray = itemKey.split(",");
    				int itemSize = itemArray.length;
    				for(int j=0;j<itemSize;j++){
    					// Only the token at the clicked spec's index is compared, because position
    					// in the key corresponds to spec order.
    					if(j != specPosition){continue;}
    					int itemId = Integer.parseInt(itemArray[j]);
    					if(itemId == specId){
    						has = true;
    						break;
    					}
    				}
    			}
    			if(has){
    				filterPriceList.add(bean);
    			}
    		}
    		
    		for(i=0;i<specList.size();i++){
        		Spec bean = specList.get(i);
        		
        		ArrayList<Integer> validList = new ArrayList<Integer>();
        		for(int k=0;k<filterPriceList.size();k++){
        			SpecPrice filterBean = filterPriceList.get(k);
        			String filterItemKey = filterBean.getItemKey();
        			String[] filterItemArray = filterItemKey.split(",");
        			// Keys shorter than the spec count add nothing for the missing specs. Those
        			// specs end up with fewer valid ids, and their options become disabled.
        			if(i >= filterItemArray.length){continue;}
        			validList.add(Integer.parseInt(filterItemArray[i]));
        		}
        		bean.setValidList(validList);
        		specList.set(i, bean);
        	}
        	
        	for(i=0;i<specList.size();i++){
        		Spec bean = specList.get(i);
        		ArrayList<SpecItem> item = bean.getItem();
        		ArrayList<Integer> validList = bean.getValidList();
        		for(int j=0;j<item.size();j++){
        			SpecItem itemBean = item.get(j);
        			boolean selected = false;
        			boolean valid = false;
        			// In the clicked spec every option stays enabled, and the tap replaces any
        			// earlier choice there.
        			if(i == specPosition){
        				valid = true;
        				if(j == position){
        					selected = true;
        				}
        			}else{
        				selected = itemBean.getSelect();
        				
        				for(int k=0;k<validList.size();k++){
        					if(validList.get(k) == itemBean.getCid()){
        						valid = true;
        						break;
        					}
        				}
        				
        				if(!valid){
        					selected = false;
        				}
        			}
        			
        			itemBean.setSelect(selected);
        			itemBean.setDisabled(!valid);
        			item.set(j, itemBean);
        		}
        		
        		
        		bean.setItem(item);
        		specList.set(i, bean);
        	}
        	
        	// Tag TextViews are matched to items by index, so the tag order must match the item
        	// order set in the constructor.
        	for(i=0;i<specList.size();i++){
        		Spec bean = specList.get(i);
        		ArrayList<SpecItem> item = bean.getItem();
        		
        		TagCloudView tv2 = bean.getTagView();
        		ArrayList<TextView> tv_list = tv2.getTagList();
        		for(int j=0;j<item.size();j++){
        			SpecItem itemBean = item.get(j);
        			TextView ttv = tv_list.get(j);
        			if(itemBean.getSelect()){
        				ttv.setBackgroundResource(R.drawable.background_tag_selected_selector);
	        			ttv.setTextColor(colorTagSelected);
	        		}else if(itemBean.getDisabled()){
	        			ttv.setBackgroundResource(R.drawable.background_tag_selector);
	        			ttv.setTextColor(colorTagDisabled);
	        		}else{
	        			ttv.setBackgroundResource(R.drawable.background_tag_selector);
	        			ttv.setTextColor(colorTagNormal);
	        		}
        		}
        	}
        	
        	// Recomputes the matching price row after the selection change, which refreshes price,
        	// picture, stock and count.
        	this.okSelectedPosition();
    	}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onDismiss() {
		listener.onClickOKPop();
	}

	/**
	 * Shows the popup at the bottom of the parent's window. The focus and outside-touch settings
	 * are applied afterwards through update().
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0); 
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	/**
	 * onUpdate gets the matched price row index (-1 if none), the selected option titles joined by
	 * commas, and the clamped count.
	 */
	public interface OnItemClickListener {
		public void onClickOKPop();
		public void onUpdate(int position, String label, int num);
		public void onAddCart();
	}
	
	public void dissmiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		
		int currentNum = 0;
		switch(v.getId()){
		case R.id.pop_del:
			this.dissmiss();
			break;
		case R.id.pop_reduce:
			currentNum = 0;
			String currentNumStr = pop_num.getText().toString();
			if(!StringUtils.isEmpty(currentNumStr)){
				currentNum = Integer.parseInt(currentNumStr);
			}
			// Never drops below 1 here. okSelectedPosition then clamps it again against the
			// current stock.
			currentNum--;
			if(currentNum < 1){
				currentNum = 1;
			}
			
			pop_num.setText(String.valueOf(currentNum));
			this.okSelectedPosition();
			break;
		case R.id.pop_add:
			currentNum = 0;
			String currentNumStr2 = pop_num.getText().toString();
			if(!StringUtils.isEmpty(currentNumStr2)){
				currentNum = Integer.parseInt(currentNumStr2);
			}
			// No upper check here; updatePopNum, reached through okSelectedPosition, caps the
			// count at storageNum.
			currentNum++;
			pop_num.setText(String.valueOf(currentNum));
			this.okSelectedPosition();
			break;
		case R.id.pop_cart:
			HashMap<String, String> ret = getSelectedPricePosition();
			
			// A negative position means the selected options match no price row, so nothing is
			// sent to the cart.
			int position = Integer.parseInt(ret.get("position"));
			if(position < 0){
				SysUtils.showError("请选择规格");
				break;
			}
			
			String goodsNum = pop_num.getText().toString();
			if(StringUtils.isEmpty(goodsNum)){
				SysUtils.showError("请选择购买数量");
				break;
			}
			int buyNum = Integer.parseInt(goodsNum);
			if(buyNum < 1){
				SysUtils.showError("请选择购买数量");
				break;
			}
			
			String itemKey = "";
			// Goods without price rows get position 0 and an empty itemKey, so they are added
			// without spec details.
			if(specPriceList.size() > 0){
				SpecPrice bean = specPriceList.get(position);
				itemKey = bean.getItemKey();
			}
			// 点击加入购物车
			CartUtils.addTocart(context, goods.getId(), buyNum, itemKey, new CartAddListener() {
				@Override
				public void onFinish(boolean result) { // 回调函数
					if (result) {
						SysUtils.showSuccess("已放入购物车");
						listener.onAddCart();
						BabyPopWindow.this.dissmiss();
					} else {
						SysUtils.showError("加入失败");
					}
				}
			});
			
			break;
		// Runs the same checks as the cart branch, then builds a CartGoods that uses the matched
		// row's key and price, or the goods price if there are no rows. It passes that CartGoods
		// to StoreOrderActivity under "buy_goods".
		case R.id.pop_ok:
			HashMap<String, String> ret2 = getSelectedPricePosition();
			
			int position2 = Integer.parseInt(ret2.get("position"));
			if(position2 < 0){
				SysUtils.showError("请选择规格");
				break;
			}
			
			String goodsNum2 = pop_num.getText().toString();
			if(StringUtils.isEmpty(goodsNum2)){
				SysUtils.showError("请选择购买数量");
				break;
			}
			int buyNum2 = Integer.parseInt(goodsNum2);
			if(buyNum2 < 1){
				SysUtils.showError("请选择购买数量");
				break;
			}
			
			String itemKey2 = "";
			String itemKeyLabel2 = ret2.get("label");
			double money = goods.getMoney();
			if(specPriceList.size() > 0){
				SpecPrice bean = specPriceList.get(position2);
				itemKey2 = bean.getItemKey();
				money = bean.getMoney();
			}
			
			CartGoods bean = new CartGoods(
					0, 
					goods.getId(), 
					buyNum2, 
					0, 
					goods.getNum(), 
					goods.getTitle(), 
					goodsLogo, 
					itemKey2, 
					itemKeyLabel2, 
					money, 
					1, 0, 0, 0, 0.0F, "");
			
			Bundle b = new Bundle();
			b.putParcelable("buy_goods", bean);
			SysUtils.startAct(context, new StoreOrderActivity(), b);
			this.dissmiss();
			break;
		}
		
	}
	
	
	/**
	 * Mirrors CartData.arrayList_cart into the "SAVE_CART" preferences. It stores the size under
	 * "ArrayCart_size", and the type, color and num of each entry under keys ending with its
	 * index.
	 */
	private void setSaveData(){
		SharedPreferences sp = context.getSharedPreferences("SAVE_CART", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        editor.putInt("ArrayCart_size", CartData.arrayList_cart.size());
        for(int i=0; i<CartData.arrayList_cart.size(); i++){
            editor.remove("ArrayCart_type_" + i);
            editor.remove("ArrayCart_color_" + i);
            editor.remove("ArrayCart_num_" + i);
            editor.putString("ArrayCart_type_" + i, CartData.arrayList_cart.get(i).get("type").toString());
            editor.putString("ArrayCart_color_" + i, CartData.arrayList_cart.get(i).get("color").toString());
            editor.putString("ArrayCart_num_" + i, CartData.arrayList_cart.get(i).get("num").toString());
        }
	}
	
	/**
	 * Builds a key from the first selected cid of each spec, in spec order and joined by commas,
	 * plus a label built the same way from titles. It returns the index of the price row whose
	 * itemKey equals that key exactly. A spec with nothing selected adds no part to the key, so a
	 * partial selection usually gives -1. With no price rows at all, position is 0 and the label
	 * is empty.
	 */
	private HashMap<String, String> getSelectedPricePosition(){
		HashMap<String, String> ret = new HashMap<String, String>();
		int position = -1;
		String label = "";
		
		if(specPriceList.size() > 0){
			String itemKey = "";
			String comm = "";
			for(int i=0;i<specList.size();i++){
	    		Spec bean = specList.get(i);
	    		
	    		ArrayList<SpecItem> item = bean.getItem();
	    		for(int j=0;j<item.size();j++){
	    			SpecItem bean2 = item.get(j);
	    			if(!bean2.getSelect()){continue;}
	    			
	    			itemKey += comm;
	    			itemKey += bean2.getCid();
	    			
	    			label += comm;
	    			label += bean2.getTitle();
	    			comm = ",";
	    			break;
	    		}
	    	}
			
			// An empty key means nothing is selected anywhere, so position stays -1.
			if(!StringUtils.isEmpty(itemKey) && itemKey.length() > 0){
				for(int i=0;i<specPriceList.size();i++){
					SpecPrice bean = specPriceList.get(i);
					if(bean.getItemKey().equals(itemKey)){
						position = i;
						break;
					}
				}
			}

		}else{
			position = 0;
		}
		
		ret.put("position", String.valueOf(position));
		ret.put("label", label);
		return ret;
	}
	
	private void okSelectedPosition(){
		HashMap<String, String> ret = getSelectedPricePosition();
		
		int position = Integer.parseInt(ret.get("position"));
		String label = ret.get("label");
		
		int snum = goods.getNum();
		// Without a matched row, the stock falls back to the goods stock while the price and
		// picture keep their last shown values.
		if(specPriceList.size() > 0 && position >= 0){
			SpecPrice bean = specPriceList.get(position);
			String logo = bean.getLogo();
			snum = bean.getNum();
			double money = bean.getMoney();
			this.updatePic(logo);
			this.updatePrice(money);
		}
		this.updateNum(snum);
		
		int newNum = this.updatePopNum();
		listener.onUpdate(position, label, newNum);
	}
	
	/**
	 * The lower bound is checked first. A count above storageNum is cut to storageNum even when
	 * storageNum is 0, which gives 0, while a count below 1 always becomes 1.
	 */
	private int updatePopNum(){
		int currentNum = 0;
		String currentNumStr = pop_num.getText().toString();
		currentNum = Integer.parseInt(currentNumStr);
		if(currentNum < 1){
			currentNum = 1;
		}else if(currentNum > storageNum){
			currentNum = storageNum;
		}
		pop_num.setText(String.valueOf(currentNum));
		this.setBuyBtn(currentNum);
		return currentNum;
	}
	
	/**
	 * Only the icons change: the click handlers still run at the limits, and the clamping in
	 * updatePopNum keeps the count in range. The plus icon shows as disabled once the count
	 * reaches the stock.
	 */
	private void setBuyBtn(int num){
		if(num <= 1){
			pop_reduce.setImageResource(R.drawable.ic_buy_jian_disabled);
		}else{
			pop_reduce.setImageResource(R.drawable.ic_buy_jian);
		}
		if(num < storageNum){
			pop_add.setImageResource(R.drawable.ic_buy_jia);
		}else{
			pop_add.setImageResource(R.drawable.ic_buy_jia_disabled);
		}
		
	}
	

}
