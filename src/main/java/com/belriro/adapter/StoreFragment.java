/*
 * Builds a store home screen: a two-column RecyclerView grid with an optional ad carousel on top,
 * then, for each store category, a full-width title row and up to four goods tiles. A
 * pull-to-refresh (and the first layout) runs a chain of POST requests: the ad list, then the
 * category tags, then one goods request per category, all sent together. Each goods response
 * stores its goods on the matching StoreCat and calls renderGoods, which builds the grid rows only
 * once every category is marked fetched. Every error path stops the refresh spinner. The adapter,
 * the item decoration and the click handlers all read the shared cat_list and store_cat_list.
 */
package com.belriro.adapter;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.Goods;
import com.belriro.entity.News;
import com.belriro.entity.SchoolIndex;
import com.belriro.entity.StoreCat;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.GoodsActivity;
import com.belriro.exam.MainActivity;
import com.belriro.exam.R;
import com.belriro.exam.StoreActivity;
import com.belriro.global.Global;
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

/**
 * Fragment shown by MainActivity. cat_list holds the rows the grid displays, while store_cat_list
 * holds the categories and their fetched goods; rows point back into store_cat_list by category id
 * and goods id.
 */
public class StoreFragment extends BaseFragment {
	
	/**
	 * Set whenever a carousel row's holder is created, so it stays null until the first carousel
	 * row is inflated; onStart, onStop and onBindViewHolder all use this field, not the holder.
	 */
	SliderLayout slider;
	// 图片广告
	public ArrayList<News> ad_list;
	/**
	 * One entry per grid row: view type 1 is the carousel, 2 a category title (id holds the
	 * category cid), and 3 a goods tile (id holds the goods id, cid its category).
	 */
	public ArrayList<SchoolIndex> cat_list;
	/**
	 * Replaced on every successful tag response; each StoreCat carries its goods list and a
	 * fetched flag that renderGoods checks.
	 */
	public ArrayList<StoreCat> store_cat_list;
    private RecyclerView lv_content;
    private SwipeRefreshLayout refresh_header;
    /**
     * Cleared by loadData so the next bind of the carousel row rebuilds its slides from ad_list;
     * set after the slides are added, so later rebinds skip the rebuild.
     */
    private boolean hasInitAd = false;
    private StoreIndexAdapter adapter;
    private RelativeLayout ll;
    private PagerIndicator custom_indicator;
    /**
     * Used by renderGoods to flag the store as loaded and rebuild the options menu; the cast in
     * onCreate throws if the fragment is hosted by any other activity.
     */
    private MainActivity mainAct;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainAct = (MainActivity) getActivity();
    }

	public static StoreFragment newInstance() {
		StoreFragment f = new StoreFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_store, container, false);
		lv_content = (RecyclerView) view.findViewById(R.id.lv_content);
        
        // 图片广告、文章列表
        ad_list = new ArrayList<News>();
        cat_list = new ArrayList<SchoolIndex>();
        store_cat_list = new ArrayList<StoreCat>();
		
        // Two spans per row: span sizing below gives goods tiles (type 3) one span each, so two
        // sit side by side, and every other row both spans. The lookup reads the adapter field,
        // which is assigned a few lines later, before any layout runs.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // 必须要在布局管理其绑定的时候实现 SpanSizeLookup ，用以个性化的见来确定每个 item view 的 span 大小，默认情况下大小都为 1
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // REMIND, YOU MUST KNOW position start from 0
                return adapter.getItemViewType(position) == 3 ? 1 : 2;
            }
        });
        lv_content.setLayoutManager(layoutManager);
        // Adds the spacing for goods tiles; it looks rows up in cat_list by adapter position.
        lv_content.addItemDecoration(new GridSpacingItemDecoration());
        
        adapter = new StoreIndexAdapter();
        lv_content.setAdapter(adapter);
		
		// 下拉刷新
		refresh_header = (SwipeRefreshLayout) view.findViewById(R.id.refresh_header);
		refresh_header.setColorSchemeResources(R.color.ptr_red, R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);
		refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
            	loadData();
            }
        });
        // Posted so the spinner and the first load start after the view has been attached, rather
        // than during onCreateView.
        refresh_header.post(new Runnable() {
            public void run() {
                // 设置状态
            	setRefreshing(true);
                // 数据加载
                loadData();
            }
        });
		
		return view;
	}

    private void setRefreshing(boolean refreshing) {
        refresh_header.setRefreshing(refreshing);
    }

    // 加载数据
    private void loadData() {
        // Restarts the whole chain: the grid is emptied at once, so the carousel row, if any,
        // lands at position 0. store_cat_list is not cleared here; it is swapped out when the tag
        // response arrives.
        hasInitAd = false;
    	cat_list.clear();
    	adapter.notifyDataSetChanged();
        loadAd();
    }
    
    /**
     * 加载广告
     */
    private void loadAd() {
    	// The ad endpoint is sent an empty parameter map.
    	Map<String, String> map = new HashMap<String, String>();
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("store/ad"), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    	try {
                            // A positive error code ends the chain here, so no categories or goods
                            // are requested.
                            int error = jsonObject.getInt("error");
                            if (error > 0) {
                                String errstr = jsonObject.getString("errmsg");
                                SysUtils.showError(errstr);
                                setRefreshing(false);
                            } else {
                            	
                            	JSONArray ad_array = jsonObject.getJSONArray("ad_list");
                    	        // With an empty array no carousel row is added; the categories
                    	        // are requested either way.
                    	        if (ad_array != null && ad_array.length() > 0) {
                    	        	ad_list.clear();
                    	        	for (int i = 0; i < ad_array.length(); i++) {
                    	                JSONObject data = ad_array.optJSONObject(i);
                    	                News b = new News(data.getInt("tid"), data.getInt("setlink"), data.getInt("digest"), data.getString("subject"), data.getString("linkurl"), data.getString("pic_url"), data.getString("resume"), "");
                    	                ad_list.add(b);
                    	            }
                    	            // The carousel row is the first row, at position 0. Goods rows
                    	            // always have their header row before them to look back on.
                    	            SchoolIndex bean = new SchoolIndex(0,  "轮播", 1, 0);
                    	            cat_list.add(bean);
                    	            adapter.notifyDataSetChanged();
                    	        }
                    	        getStoreCat();
                            }
                            
                        } catch (Exception e) {
                            // A missing key or a wrong type in the response ends up here; the
                            // chain stops and only the spinner is reset.
                            e.printStackTrace();
                            setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    	// Network failure on the first step: nothing further is requested.
                    	SysUtils.showNetworkError();
                    	setRefreshing(false);
                    }
                });
        executeRequest(r);
    }
    
    @Override
    public void onStart() {
        // The carousel only cycles while the fragment is started; before the first carousel row
        // exists, slider is null and this is skipped.
        if (slider != null) {
        	slider.startAutoCycle();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if(slider != null) {
        	slider.stopAutoCycle();
        }
        super.onStop();
    }
    
    // 获取商城分类
    private void getStoreCat() {
        // The store service takes a signed body: the action name and parameters are packed into
        // postData, signed, and sent with a fixed version field.
        String postData = StoreUtils.postData(getActivity(), "tag.lists", null);
        String sign = StoreUtils.getSign(postData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    	try {
                            // Two levels of status: a non-zero outer code carries its message in
                            // "data", while an inner error carries it in "message".
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                            	JSONObject dataObject = jsonObject.getJSONObject("data");
                            	int error = dataObject.getInt("error");
                    	        if (error == 0) {
                    	        	JSONArray tags_array = dataObject.getJSONArray("tags");
                    	        	// The tags are handed to StoreUtils first and then read back
                    	        	// from it, so store_cat_list comes from what StoreUtils
                    	        	// returns, not directly from the JSON.
                    	        	StoreUtils.setCatList(getActivity(), tags_array);
                    	        	// If the tag list comes back empty, get(0) throws. The catch
                    	        	// below stops the spinner, and no goods are requested.
                    	        	store_cat_list = StoreUtils.getCatList(getActivity(), 0, true);
                    	        	StoreCat firstCat = store_cat_list.get(0);
                    	        	// The first category is always retitled, whatever the server
                    	        	// named it, and written back at index 0.
                    	        	firstCat.setTitle("图书推荐");
                    	        	store_cat_list.set(0, firstCat);
                    	        	getGoodsList();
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        SysUtils.showNetworkError();
                        setRefreshing(false);
                    }
                });
        executeRequest(r);
    }
    
    /**
     * Sends one goods request per category without waiting; responses may arrive in any order,
     * which is why renderGoods checks every category's flag before drawing anything.
     */
    private void getGoodsList() {
    	StoreCat bean;
    	int i;
    	for (i=0; i<store_cat_list.size(); i++) {
    		bean = store_cat_list.get(i);
    		// A category whose cid is zero or negative is requested as the recommended list:
    		// tag_id 0 with tj set to 1.
    		boolean isTj = bean.getCid()>0 ? false : true;
    		// 分类获取商品列表
    		getGoodsListByTag(isTj ? 0 : bean.getCid(), isTj);
    	}
    }
    
    private void getGoodsListByTag(final int tagId, final boolean isTj) {
    	HashMap<String, String> param = new HashMap<String, String>();
        param.put("tag_id", String.valueOf(tagId));
        param.put("start", "0");
        // At most four goods per category, which matches the four corner positions handled by
        // GridSpacingItemDecoration (two rows of two).
        param.put("limit", "4");
        param.put("tj", isTj ? "1" : "0");
        
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(param);
        String postData = StoreUtils.postData(getActivity(), "product.lists", paramList);
        String sign = StoreUtils.getSign(postData);
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", postData);
        map.put("signature", sign);
        map.put("version", "0.0.1");
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getStoreServiceUri(""), map,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                    	try {
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                            	JSONObject dataObject = jsonObject.getJSONObject("data");
                            	int error = dataObject.getInt("error");
                    	        if (error == 0) {
                    	        	JSONArray products_array = dataObject.getJSONArray("products");
                    	        	ArrayList<Goods> goodsList = new ArrayList<Goods>();
                    	        	int i;
                    	        	JSONObject data;
                    	        	Goods bean;
                    	        	// Image fields use optString, so a missing picture becomes an
                    	        	// empty string; the other fields use getters that throw and
                    	        	// send the whole response to the catch below.
                    	        	for (i = 0; i < products_array.length(); i++) {
                    	                data = products_array.optJSONObject(i);
                    	                bean = new Goods(data.getInt("id"), data.getString("name"), data.getInt("num"), data.getInt("sellnum"), data.optString("middle_picture"), data.getDouble("money"), data.optString("small_picture"), data.optString("large_picture"), data.getString("intro"));
                    	                goodsList.add(bean);
                    	            }
                    	        	StoreCat bean1;
                    	        	// Only the first category whose cid equals the requested tag
                    	        	// is filled. A recommended category was requested with tag 0,
                    	        	// so it is matched here only if its cid is exactly 0.
                    	        	for (i=0; i<store_cat_list.size(); i++) {
                    	        		bean1 = store_cat_list.get(i);
                    	        		if (bean1.getCid() == tagId) {
                    	        			bean1.setGoodsList(goodsList);
                    	        			bean1.setHasGet(true);
                    	        			break;
                    	        		}
                    	        	}
                    	        	// Called after every successful goods response; only the last
                    	        	// one to arrive finds all categories fetched. A failed request
                    	        	// never reaches this call, which is why its branches stop the
                    	        	// spinner themselves.
                    	        	renderGoods();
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        SysUtils.showNetworkError();
                        setRefreshing(false);
                    }
                });
        executeRequest(r);
    }
    
    /**
     * Appends rows to cat_list after any carousel row that loadAd added. Example with ads and two
     * categories of 4 and 3 goods: carousel at 0, title at 1, goods at 2 to 5, title at 6, goods
     * at 7 to 9.
     */
    private void renderGoods() {
    	// 判断是否全部取到商城数据
    	int i;
    	StoreCat bean;
    	boolean hasFinish = true;
    	// Stops at the first category whose goods have not been marked fetched.
    	for (i=0; i<store_cat_list.size(); i++) {
    		bean = store_cat_list.get(i);
    		if (!bean.isHasGet()) {
    			hasFinish = false;
    			break;
    		}
    	}
    	// 所有数据都已经准备好
    	if (hasFinish) {
    		// Only this branch stops the spinner on success, so it keeps spinning until the last
    		// goods response arrives.
    		setRefreshing(false);
    		for (i=0; i<store_cat_list.size(); i++) {
        		bean = store_cat_list.get(i);
        		// Title rows store the category cid as their id, which ViewTitleHolder reads back
        		// to choose the tag for StoreActivity.
        		SchoolIndex schoolBean = new SchoolIndex(bean.getCid(), bean.getTitle(), 2, 0);
        		cat_list.add(schoolBean);
        		ArrayList<Goods> goodsList = bean.getGoodsList();
        		Goods goodsBean;
        		for (int j=0; j<goodsList.size(); j++) {
        			goodsBean = goodsList.get(j);
        			// Goods rows keep both the goods id and the category cid, the key pair used by
        			// binding and the tile click to find the Goods in store_cat_list.
        			schoolBean = new SchoolIndex(goodsBean.getId(), goodsBean.getTitle(), 3, bean.getCid());
        			cat_list.add(schoolBean);
        		}
        	}
            adapter.notifyDataSetChanged();
            // Runs after every completed load, including refreshes.
            mainAct.hasInitStore = true;
            mainAct.invalidateOptionsMenu();
    	}
    }
    
    /**
     * Gives each goods tile margins by its place in the two-by-two block under its title row, so
     * the outer edges get the full padding and the inner edges half each; other rows get no
     * offsets.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            
            // The rows are read from cat_list by this position, so it must index the same list the
            // adapter shows.
            int position = parent.getChildAdapterPosition(view); // item position
            
            // 动态调整分割线
            SchoolIndex bean = cat_list.get(position);
            // The position of the tile is found by how far back its title row is; the lookback
            // reaches at most three rows and cannot pass the start of the list, because a title
            // row sits before each category's goods.
            if (bean.getViewType() == 3) {
            	 // 判断商品属于哪一分类
                int columnType = 4; //android:top:bottom:left:right  1为左上 2为右上 3为左下 4为右下
                // Title one back: first tile (top-left). Two back: top-right. Three back:
                // bottom-left. Otherwise the default 4 (bottom-right). Example: title at 6, goods
                // at 7, 8, 9 get types 1, 2, 3.
                SchoolIndex prevBean = cat_list.get(position-1);
                if (prevBean.getViewType() == 2) {
                	columnType = 1;
                } else {
                	SchoolIndex prevBean1 = cat_list.get(position-2);
                	if (prevBean1.getViewType() == 2) {
                		columnType = 2;
                	} else {
                		SchoolIndex prevBean2 = cat_list.get(position-3);
                    	if (prevBean2.getViewType() == 2) {
                    		columnType = 3;
                    	}
                	}
                }
                
                // 8dp in pixels; on a screen with density 2.0 this is 16, making padding1 8.
                int padding = (int) TypedValue.applyDimension(
                		TypedValue.COMPLEX_UNIT_DIP, 8, view.getResources()
                                .getDisplayMetrics());
                // Half on each inner edge: with padding 16, two neighbouring tiles leave 8 + 8 =
                // 16 between them, the same as the outer margins.
                int padding1 = padding / 2;
            	
                if (columnType == 1) {
                	outRect.top = padding; 
                	outRect.bottom = padding1;
                	outRect.left = padding; 
                	outRect.right = padding1;
            	} else if (columnType == 2) {
            		outRect.top = padding; 
                	outRect.bottom = padding1;
                	outRect.left = padding1;
                	outRect.right = padding;
            	} else if (columnType == 3) {
            		outRect.top = padding1; 
                	outRect.bottom = padding;
                	outRect.left = padding; 
                	outRect.right = padding1;
            	} else if (columnType == 4) {
            		outRect.top = padding1; 
                	outRect.bottom = padding;
                	outRect.left = padding1; 
                	outRect.right = padding;
            	}
            }
        }
    }
    
    /**
     * Draws cat_list: view type, row count and contents all come from that list, and goods details
     * are looked up in store_cat_list.
     */
    private class StoreIndexAdapter extends RecyclerView.Adapter<StoreIndexAdapter.ViewHolder> {

        public StoreIndexAdapter() {
            
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ViewHolder holder = null;
            View view;
            // Any type other than 1, 2 or 3 returns a null holder.
            if (viewType == 1) {
            	view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad3, viewGroup, false);
            	holder = new ViewHeaderHolder(view);
            } else if (viewType == 2) {
            	view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store_index_header, viewGroup, false);
            	holder = new ViewTitleHolder(view);
            } else if (viewType == 3) {
            	view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_store_index_content, viewGroup, false);
            	holder = new ViewContentHolder(view);
            }
            
            // Only types 1, 2 and 3 are ever put into cat_list, by loadAd and renderGoods.
            return holder;
        }
        
        public class ViewHolder extends RecyclerView.ViewHolder {
        	public ViewHolder(View itemView) {
                super(itemView);
            }
        }
        
        public class ViewHeaderHolder extends ViewHolder {
            public ViewHeaderHolder(View itemView) {
                super(itemView);
                
                // Writes into the fragment's fields, so the newest carousel holder's slider is the
                // one that later binds and lifecycle calls use.
                slider = (SliderLayout) itemView.findViewById(R.id.slider);
                custom_indicator = (PagerIndicator) itemView.findViewById(R.id.custom_indicator);
        		ll = (RelativeLayout) itemView.findViewById(R.id.ad_layout);
        		SysUtils.setAdHeight(ll);
        		
        		slider.setPresetTransformer(SliderLayout.Transformer.Default);
        		slider.setDuration(5000);
        		slider.setCustomIndicator(custom_indicator);
            }
        }
        
        public class ViewTitleHolder extends ViewHolder {
        	public TextView tv_content;
        	
        	public ViewTitleHolder(View itemView) {
                super(itemView);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                
                // 跳转到商场分类页面
                itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The id of a title row is its category cid; zero or below opens the
						// recommended list with tag 0, the same rule getGoodsList uses when
						// requesting goods.
						SchoolIndex bean = cat_list.get(getPosition());
						// 判断是推荐分类还是商城分类
            	        Bundle bundle = new Bundle();
            	        boolean isTj = bean.getId() > 0 ? false : true;
						bundle.putInt("tag_id", isTj ? 0 : bean.getId());
						bundle.putBoolean("isTj", isTj);
						SysUtils.startAct(getActivity(), new StoreActivity(), bundle, true);
					}
                });
            }
        }
        
        public class ViewContentHolder extends ViewHolder {
        	public TextView tv_content;
        	public ImageView imageView1;
        	public TextView textView3;
        	public DisplayImageOptions options;
        	
        	public ViewContentHolder(View itemView) {
                super(itemView);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                
                // 调整图片高度
                imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
                // Square image at half the screen width minus 24; with Global.screenWidth of 1080
                // this gives (1080 - 24) / 2 = 528 for both width and height.
                int maxWidth = (Global.screenWidth - 24) / 2;
        		ViewGroup.LayoutParams lp = imageView1.getLayoutParams();
        		lp.width = maxWidth;
        		lp.height = maxWidth;
        		imageView1.setLayoutParams(lp);
        		
                textView3 = (TextView) itemView.findViewById(R.id.textView3);
                options = SysUtils.imageOption();
                
                itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Finds the tapped goods by its category cid and goods id in
						// store_cat_list; if none matches, nothing opens.
						SchoolIndex bean = cat_list.get(getPosition());
                    	int cid = bean.getCid();
                    	int goods_id = bean.getId();
                		int i,j;
                		StoreCat bean1;
                		for (i=0; i<store_cat_list.size(); i++) {
                    		bean1 = store_cat_list.get(i);
                    		if (bean1.getCid() == cid) {
                    			ArrayList<Goods> goodsList = bean1.getGoodsList();
                    			Goods bean2;
                    			for (j=0; j<goodsList.size(); j++) {
                    				bean2 = goodsList.get(j);
                    				if (bean2.getId() == goods_id) {
                    					// 跳转到商品详情页
                            			Bundle bundle = new Bundle();
                            	        bundle.putParcelable("goods", bean2);
                            			SysUtils.startAct(getActivity(), new GoodsActivity(), bundle);
                    					break;
                    				}
                    			}
                    			// The search stops at the first category with a matching cid,
                    			// whether or not the goods was found in it.
                    			break;
                    		}
                    	}
					}
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row's own stored type, which also drives span size and spacing.
            SchoolIndex bean = cat_list.get(position);
        	return bean.getViewType();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        	SchoolIndex bean = cat_list.get(i);
        	if (getItemViewType(i) == 1) {
        		// Slides are built once per load, from the ad_list that loadAd filled; later
        		// rebinds of the carousel row leave the slider as it is.
        		if (!hasInitAd) {
        			// 添加图片广告
                	slider.removeAllSliders();
            		for(int j=0;j<ad_list.size(); j++) {
            			News adBean = ad_list.get(j);
            			DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
            			textSliderView
            				.description(adBean.getSubject())
            				.image(adBean.getPic_url()).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
            					@Override
            					public void onSliderClick(BaseSliderView slider) {
            						// 图片广告的点击事件
            						News clickBean = slider.getBundle().getParcelable("data");
            						SysUtils.newsClick(getActivity(), clickBean);
            					}
            				});
            			
            			//add your extra information
            			textSliderView.bundle(new Bundle());
            			textSliderView.getBundle().putParcelable("data", adBean);
            			slider.addSlider(textSliderView);
            		}
            		hasInitAd = true;
        		}
        	} else if (getItemViewType(i) == 2) {
        		// The title comes straight from the row; for a category it is the StoreCat title
        		// copied in renderGoods.
        		ViewTitleHolder viewHolder1 = (ViewTitleHolder) viewHolder;
        		viewHolder1.tv_content.setText(bean.getTitle());
        	} else if (getItemViewType(i) == 3) {
        		// Goods details are not stored in the row; they are looked up by category cid,
        		// then goods id, as in the tile click.
        		int cid = bean.getCid();
        		int goods_id = bean.getId();
        		int j,k;
        		StoreCat bean1;
        		for (k=0; k<store_cat_list.size(); k++) {
            		bean1 = store_cat_list.get(k);
            		if (bean1.getCid() == cid) {
            			ArrayList<Goods> goodsList = bean1.getGoodsList();
            			Goods bean2;
            			for (j=0; j<goodsList.size(); j++) {
            				bean2 = goodsList.get(j);
            				if (bean2.getId() == goods_id) {
            					ViewContentHolder viewHolder1 = (ViewContentHolder) viewHolder;
            					viewHolder1.tv_content.setText(bean2.getTitle());
            					// An empty logo shows the local square placeholder instead of a
            					// download, so a reused holder does not keep an old image.
            					if (!StringUtils.isEmpty(bean2.getLogo())) {
            						imageLoader.displayImage(bean2.getLogo(), viewHolder1.imageView1, viewHolder1.options);
                				} else {
                					viewHolder1.imageView1.setImageResource(R.drawable.placeholder_square);
                				}
            					// Price is shown as the yuan sign followed by the double's default
            					// string form, so 12.5 shows as ￥12.5.
            					viewHolder1.textView3.setText("￥" + bean2.getMoney());
            					break;
            				}
            			}
            			break;
            		}
            	}
        	}
        }

        @Override
        public int getItemCount() {
            // Zero between loadData clearing the list and the ad or goods rows arriving.
            return cat_list.size();
        }
    }
	
}
