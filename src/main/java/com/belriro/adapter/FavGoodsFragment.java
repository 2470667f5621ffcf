/*
 * Shows the user's favorited goods as a paged, pull-to-refresh list fetched from the store
 * service. loadFirst resets the offset and loadData posts a signed collect.lists request for the
 * next 20 rows. The Volley response appends rows to cat_list, advances START and decides whether
 * more pages exist, then setView and updateAdapter refresh the screen; a failed request shows a
 * network error or the no-network panel. Tapping a row opens GoodsActivity for that product.
 */
package com.belriro.adapter;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.NewsCat;
import com.belriro.exam.GoodsActivity;
import com.belriro.exam.R;
import com.belriro.listview.PagingListView;
import com.belriro.util.CustomRequest;
import com.belriro.util.StoreUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;
import com.belriro.view.BaseLazyLoadFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavGoodsFragment extends BaseLazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {


	private View include_nowifi;
	private View include_noresult;
	private Button load_btn_refresh_net;
	private TextView load_tv_noresult;
	private Button load_btn_retry;
	private NewsAdapter adapter = null;
	
	private SwipeRefreshLayout refresh_header;
	private PagingListView lv_content;
	public ArrayList<NewsCat> cat_list;
	private View layout_err;
	private boolean isPrepared;
	private boolean hasInit = false;

	/**
	 * START is the offset of the next page to request; loadingMore is true when the last page came
	 * back full, so another may exist.
	 */
	int START = 0;
	int NUM_PER_PAGE = 20;
	boolean loadingMore = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static final FavGoodsFragment newInstance()
	{
		FavGoodsFragment f = new FavGoodsFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_fav_goods, container, false);
		
		layout_err = view.findViewById(R.id.layout_err);
		include_noresult = layout_err.findViewById(R.id.include_noresult);
		
		load_btn_retry = (Button) layout_err.findViewById(R.id.load_btn_retry);
		load_btn_retry.setVisibility(View.GONE);
		
		load_tv_noresult = (TextView) layout_err.findViewById(R.id.load_tv_noresult);
		load_tv_noresult.setText("啊哦，翻山越岭都没有找到数据");
		load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_no_result_melt, 0, 0);
		
		include_nowifi = layout_err.findViewById(R.id.include_nowifi);
		
		load_btn_refresh_net = (Button) include_nowifi.findViewById(R.id.load_btn_refresh_net);
		load_btn_refresh_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFirst();
			}
		});
		
		cat_list = new ArrayList<NewsCat>();
		
		lv_content = (PagingListView)view.findViewById(R.id.lv_content);
		lv_content.setPagingableListener(new PagingListView.Pagingable() {
			
			@Override
			public void onLoadMoreItems() {
				// With no further pages, updateAdapter passes false to onFinishLoading instead of
				// requesting.
				if(loadingMore){
					loadData();
				}
				else{
					updateAdapter();
				}
			}
		});
		
		
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions count header views, so those are removed before indexing cat_list;
				// taps outside the data rows are ignored.
				position = position - lv_content.getHeaderViewsCount();
				if(position < cat_list.size() && position >= 0){
					NewsCat bean = cat_list.get(position);
					
					Bundle b = new Bundle();
					// The product id must parse as an int, or Integer.parseInt throws
					// NumberFormatException.
					b.putInt("goods_id", Integer.parseInt(bean.getCid()));
					SysUtils.startAct(getActivity(), new GoodsActivity(), b);
				}
			}
		});
		
		refresh_header = (SwipeRefreshLayout)view.findViewById(R.id.refresh_header);
		refresh_header.setColorSchemeResources(R.color.ptr_red, R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);
		refresh_header.setOnRefreshListener(this);
		
		isPrepared = true;
		lazyLoad();
		return view;
	}
	
	@Override
	protected void lazyLoad() {
		// hasInit limits this to the first load; later reloads come from pull-to-refresh or the
		// refresh button.
		if(!isPrepared || !isVisible || hasInit){
			return;
		}
		
		// Posting defers the spinner and the first load until the view's message queue runs the
		// task, after onCreateView has returned.
		refresh_header.post(new Runnable() {
   		 
            @Override
            public void run() {
            	setRefreshing(true);
                loadFirst();
            }
        });
	}
	
	@Override
	public void onRefresh() {
		loadFirst();
	}
	
	private void loadFirst()
	{
		// With START at 0 the response clears cat_list first, so a refresh replaces rows instead
		// of appending.
		START = 0;
		loadData();
	}
	
	private void setRefreshing(boolean refreshing)
	{
		refresh_header.setRefreshing(refreshing);
	}
	
	private void loadData()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("start", String.valueOf(START));
		param.put("limit", String.valueOf(NUM_PER_PAGE));
		
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(param);
		String postData = StoreUtils.postData(getActivity(), "collect.lists", paramList);
		String sign = StoreUtils.getSign(postData);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", postData);
		map.put("signature", sign);
		map.put("version", "0.0.1");
		
		CustomRequest r = new CustomRequest(
			Request.Method.POST, SysUtils.getStoreServiceUri(""), 
			map,
		    new Response.Listener<JSONObject>()
		    {
				@Override
				public void onResponse(JSONObject jsonObject) {
					
					setRefreshing(false);
				
					try {
						int code = jsonObject.getInt("code");
						if(code == 0){
							JSONObject dataObject = jsonObject.getJSONObject("data");
							int error = dataObject.getInt("error");
							if(error == 0){
								if(START <= 0){
									cat_list.clear();
								}
								
								JSONArray products_array = dataObject.getJSONArray("info_list");
								int hasNum = 0;
								if(products_array!=null && products_array.length() > 0){
									for (int i=0;i<products_array.length();i++){
										// A missing "product" object throws; rows added so far
										// stay, START is not advanced and loading more stops.
										JSONObject productObject = products_array.optJSONObject(i).optJSONObject("product");
										NewsCat bean = new NewsCat();
										bean.setCid(productObject.getString("id")); 
										bean.setTitle(productObject.getString("name"));
										bean.setResume(productObject.getString("money"));						
										bean.setPicUrl(productObject.getString("middle_picture"));
										
										cat_list.add(bean);
										hasNum++;
									}
								}
								
								START += NUM_PER_PAGE;
								// A full page means another may exist: 20 rows leave START at 20
								// and loadingMore true, while 7 rows set it false and paging
								// stops.
								loadingMore = hasNum == NUM_PER_PAGE;
							}
						}
						
						// Set after any parsed response, even a non-zero code, but not when
						// parsing throws, so a later lazyLoad can try again.
						if(!hasInit){
							hasInit = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingMore = false;
					}
					finally{
						// Runs whatever the outcome, so the paging list learns the result even
						// when parsing fails.
						setView();
						updateAdapter();
					}
				}
		    }, 
		    new Response.ErrorListener() {
		      @Override
				public void onErrorResponse(VolleyError error) {
		    	  setRefreshing(false);
		    	  // updateAdapter is not called on a network error, so the paging list is released
		    	  // from loading here.
		    	  lv_content.setIsLoading(false);
		    	  setNoNetwork();
		      }
		    }
		);
		
		executeRequest(r);
	}
	
	/**
	 * The adapter is created once, wrapped in an AlphaInAnimationAdapter that needs the list view
	 * set; later calls only notify it.
	 */
	private void updateAdapter() {
		lv_content.onFinishLoading(loadingMore, null);
		if(adapter == null){
			adapter = new NewsAdapter();
			
			AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(adapter);
			animationAdapter.setAbsListView(lv_content);
			lv_content.setAdapter(animationAdapter);
		}
		else{
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setView(){
		// Acts only after the first page (START 0 or 20); later pages leave the panels as they
		// are. An empty list shows the no-result panel, otherwise the list.
		if(START <= NUM_PER_PAGE){
			if(cat_list.size() < 1){
				lv_content.setVisibility(View.GONE);
				include_nowifi.setVisibility(View.GONE);
				include_noresult.setVisibility(View.VISIBLE);
				layout_err.setVisibility(View.VISIBLE);
			}
			else{
				include_noresult.setVisibility(View.GONE);
				include_nowifi.setVisibility(View.GONE);
				layout_err.setVisibility(View.GONE);
				lv_content.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setNoNetwork(){
		// With rows already shown or paging past the first page, a failure only calls
		// showNetworkError and keeps the list; otherwise the list gives way to the no-network
		// panel.
		if(START > NUM_PER_PAGE || cat_list.size() >= 1){
			SysUtils.showNetworkError();
		}
		else{
			if(!include_nowifi.isShown()){
				lv_content.setVisibility(View.GONE);
				include_noresult.setVisibility(View.GONE);
				include_nowifi.setVisibility(View.VISIBLE);
				layout_err.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		public TextView tv_title;
		public TextView tv_resume;
		public ImageView iv_thumbnail;
	}
	
	public class NewsAdapter extends BaseAdapter {		
		
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private DisplayImageOptions options = SysUtils.imageOption();
		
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
			
			if (convertView == null) {
				try{
					holder = new ViewHolder();
	
					convertView = inflater.inflate(R.layout.item_fav_goods, null);
	
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tv_resume = (TextView) convertView.findViewById(R.id.tv_resume);
					holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
	
					convertView.setTag(holder);
				}
				catch(Exception ex){}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			NewsCat data = cat_list.get(position);
			if (data != null) {
				holder.tv_title.setText(data.getTitle());
				// An empty picture URL sets the default placeholder, which also replaces any image
				// left on a recycled row.
				holder.tv_resume.setText("￥"+data.getResume());
				if(!StringUtils.isEmpty(data.getPicUrl())){
					imageLoader.displayImage(data.getPicUrl(), holder.iv_thumbnail, options);
				}
				else{
					holder.iv_thumbnail.setImageResource(R.drawable.placeholder_default);
				}
			}
			return convertView;
		}
	}
}
