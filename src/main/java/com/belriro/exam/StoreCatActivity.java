/*
 * Shows a two-level book category picker: the left list holds the categories from
 * StoreUtils.getCatList with id 0, and the right list holds the children of whichever left entry
 * is selected. Tapping a right-hand entry sends its cid back to the caller as "tag_id" with
 * RESULT_OK and closes the screen. Both adapters read the lists and the current flag on each
 * StoreCat, so every click handler first changes those beans and lists and then calls
 * notifyDataSetChanged.
 */
package com.belriro.exam;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belriro.entity.StoreCat;
import com.belriro.util.StoreUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreCatActivity extends BaseActivity {
	/**
	 * Category id passed in by the caller to preselect; it stays 0 when the extra is absent, and
	 * then nothing is highlighted.
	 */
	private int tag_id = 0;
	
	private SchoolCatAdapter cat_adapter;
	private SchoolCat2Adapter cat_adapter2;
	
	private List<StoreCat> cat_list;
	private List<StoreCat> cat_list2;
	
	private ListView listView1, listView2;
	
	/**
	 * Cids highlighted in the left and right lists, with 0 meaning none; the right-list click
	 * falls back to first_cat.
	 */
	private int first_cat = 0;
	private int second_cat = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_cat);
		
		initToolbar(this);
		setToolbarTitle("选择图书分类");
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("tag_id")) {
				tag_id = bundle.getInt("tag_id");
			}
		}
		
		listView1 = (ListView)findViewById(R.id.listView1);
		listView2 = (ListView)findViewById(R.id.listView2);
		
		cat_list = StoreUtils.getCatList(StoreCatActivity.this, 0, true);
		cat_list2 = new ArrayList<StoreCat>();
		
		// A tag with a parent selects both levels: for tag_id 12 with pid 3, first_cat becomes the
		// cid looked up for 3 and second_cat becomes 12. A tag with pid 0 is treated as top level.
		if (tag_id > 0) {
			StoreCat first_cat_info = StoreUtils.getCatInfo(StoreCatActivity.this, tag_id);
			
			int first_cat_pid = first_cat_info.getPid();
			if (first_cat_pid > 0) {
				
				StoreCat second_cat_info = StoreUtils.getCatInfo(StoreCatActivity.this, first_cat_pid);
				
				first_cat = second_cat_info.getCid();
				second_cat = tag_id;
				
			} else {
				first_cat = tag_id;
				second_cat = 0;
			}
		}
		
		// Only the first matching top-level entry is marked, and its children are loaded here. If
		// first_cat matches nothing, for example 0, cat_list2 stays empty until the user taps the
		// left list.
		for (int i = 0; i < cat_list.size(); i++) {
			StoreCat bean = cat_list.get(i);
			if (bean.getCid() == first_cat) {
				bean.setCurrent(true);
				cat_list.set(i, bean);
			
				cat_list2 = StoreUtils.getCatList(StoreCatActivity.this, first_cat, true);
				for(int j = 0; j < cat_list2.size(); j++) {
					StoreCat bean2 = cat_list2.get(j);
					if (bean2.getCid() == second_cat) {
						bean2.setCurrent(true);
						cat_list2.set(j, bean2);
						break;
					}
				}
				
				break;
			}
		}
		
		cat_adapter = new SchoolCatAdapter();
		cat_adapter2 = new SchoolCat2Adapter();
		listView1.setAdapter(cat_adapter);
		listView2.setAdapter(cat_adapter2);
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the flag of the first current entry it finds, which keeps at most one
				// left row highlighted as long as only one was set.
				StoreCat bean = cat_list.get(position);
				
				for(int i = 0; i < cat_list.size(); i++) {
					StoreCat b = cat_list.get(i);
					if (b.isCurrent()) {
						b.setCurrent(false);
						cat_list.set(i, b);
						break;
					}
				}
				
				bean.setCurrent(true);
				
				first_cat = bean.getCid();
				
				cat_list.set(position, bean);
				cat_adapter.notifyDataSetChanged();
				
				// Replaces the right-hand data with the tapped category's children and re-marks
				// second_cat if it is among them. This keeps the earlier pick highlighted when the
				// user returns to its parent.
				cat_list2 = StoreUtils.getCatList(StoreCatActivity.this, bean.getCid(), true);
				if (cat_list2.size() > 0 && first_cat == bean.getCid()) {
					for(int i = 0; i < cat_list2.size(); i++) {
						StoreCat b = cat_list2.get(i);
						if (b.getCid() == second_cat) {
							b.setCurrent(true);
							cat_list2.set(i, b);
							break;
						}
					}
				}
				
				cat_adapter2.notifyDataSetChanged();
			}
			
		});
		
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				StoreCat bean = cat_list2.get(position);
				
				int ret_cid;
				// A right-hand entry whose cid is 0 or less stands for the parent itself, so the
				// parent's cid is returned instead.
				if (bean.getCid() > 0) {
					ret_cid = bean.getCid();
				} else {  // 没有二级标签
					ret_cid = first_cat;
				}
				
				Intent returnIntent = new Intent();
				
				Bundle bundle = new Bundle();
				bundle.putInt("tag_id", ret_cid);
				
				returnIntent.putExtras(bundle);
				
				// The result must be set before the screen is closed by onBackPressed, so the
				// caller receives it.
				setResult(RESULT_OK, returnIntent);
				onBackPressed();
			}
			
		});
	}
	
	/**
	 * Adapter for the left list; the current row gets the odd-row background and every other row
	 * gets the even-row one.
	 */
	public class SchoolCatAdapter extends BaseAdapter{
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
			// Rows are inflated only when no recycled view is given; recycled views carry their
			// holder in the tag.
			if(convertView == null){
		    	try{
		    		holder = new ViewHolder();
		    		convertView = LayoutInflater.from(StoreCatActivity.this).inflate(R.layout.item_school_cat,null);
		    		
		    		holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
		    		
		    		convertView.setTag(holder);
		    	}catch(Exception e){}
			}else {
		    	holder = (ViewHolder)convertView.getTag();
			}
			
			StoreCat bean = cat_list.get(position);
			
			holder.textView1.setText(bean.getTitle());
			if (bean.isCurrent()) {
				convertView.setBackgroundResource(R.drawable.category_list_odd_row);
			} else {
				convertView.setBackgroundResource(R.drawable.category_list_even_row);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's TextView so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	static class ViewHolder {
		public TextView textView1;
	}
	
	public class SchoolCat2Adapter extends BaseAdapter{
		private ColorStateList csl, csl_current;
		
		/**
		 * Resolves both text colors once, so getView only has to pick one: the price color for the
		 * current child and the secondary color otherwise.
		 */
		public SchoolCat2Adapter() {
			Resources resource = getBaseContext().getResources();
			csl = resource.getColorStateList(R.color.text_secondary_color);  
			csl_current = resource.getColorStateList(R.color.price_color);
		}
		
		@Override
		public int getCount() {
			return cat_list2.size();
		}

		@Override
		public Object getItem(int position) {
			return cat_list2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder = null;
			if(convertView == null){
		    	try{
		    		holder = new ViewHolder2();
		    		convertView = LayoutInflater.from(StoreCatActivity.this).inflate(R.layout.item_school_cat2,null);
		    		
		    		holder.textView1 = (TextView)convertView.findViewById(R.id.textView1);
		    		
		    		convertView.setTag(holder);
		    	}catch(Exception e){}
			}else {
		    	holder = (ViewHolder2)convertView.getTag();
			}
			
			StoreCat bean = cat_list2.get(position);
			
			holder.textView1.setText(bean.getTitle());
			if (bean.isCurrent()) {
				holder.textView1.setTextColor(csl_current);
			} else {
				holder.textView1.setTextColor(csl);
			}
			
			return convertView;
		}
	}
	
	static class ViewHolder2 {
		public TextView textView1;
	}
}
