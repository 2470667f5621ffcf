/*
 * Shows the articles of one topic collection passed in the launching intent's "data" extra, under
 * a header with the topic's picture and summary. onCreate reads that News, fills the share fields,
 * wires the error panels and list, and posts a first refresh that calls loadData. loadData POSTs
 * the topic id. On success it refills cat_list and getHasRead flags entries found in the local
 * has_read table. The response handler always ends with setView choosing between list and empty
 * panel, then updateAdapter binding or notifying NewsAdapter. A receiver registered in onCreate
 * and unregistered in onDestroy switches an item to the read colour when a "news_read" broadcast
 * names its tid.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.db.DBHelper;
import com.belriro.entity.News;
import com.belriro.util.CustomRequest;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhuantiActivity extends ShareBaseActivity {
	private DisplayImageOptions options;
	/**
	 * Topic taken from the intent; onCreate finishes early when it is absent, so every later
	 * method dereferences it without a check.
	 */
	private News news = null;
	private Button load_btn_refresh_net, load_btn_retry;
	private TextView load_tv_noresult;
	private ListView lv_content;
	private View layout_err, include_noresult, include_nowifi;
	private SwipeRefreshLayout refresh_header;
	/**
	 * Backing list shared by the adapter, the click listener and the receiver; it is only cleared
	 * and refilled, never reassigned, so the adapter keeps reading the same instance.
	 */
	public ArrayList<News> cat_list;
	/**
	 * Created lazily by updateAdapter on the first response, not in onCreate.
	 */
	private NewsAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the news check, so the early finish path also depends on onDestroy to
		// unregister it.
		registerReceiver(broadcastReceiver, new IntentFilter(
				"com.belriro.exam.receiver.news_read"));
		setContentView(R.layout.activity_zhuanti);

		initToolbar(this);

		options = SysUtils.imageOption();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("data")) {
			news = bundle.getParcelable("data");
		}

		// Without a topic there is no id to query; the return stops the setup below, which reads
		// news fields.
		if (news == null) {
			finish();
			return;
		}

		this.setToolbarTitle(news.getSubject());
		this.shareTitle = news.getSubject();
		this.shareResume = news.getResume();
		this.sharePicUrl = news.getPic_url();
		// Share link is the web base plus the topic tid, for example tid 42 gives the base
		// followed by "news?id=42".
		this.shareUrl = SysUtils.getWebUri() + "news?id="+ news.getTid();

		layout_err = this.findViewById(R.id.layout_err);
		include_noresult = layout_err.findViewById(R.id.include_noresult);
		load_btn_retry = (Button) layout_err.findViewById(R.id.load_btn_retry);
		// The retry button stays hidden; the only reload controls are the no-network panel's
		// button and the swipe gesture.
		load_btn_retry.setVisibility(View.GONE);
		load_tv_noresult = (TextView) (layout_err)
				.findViewById(R.id.load_tv_noresult);
		load_tv_noresult.setText("啊哦，翻山越岭都没有找到数据");
		load_tv_noresult.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.icon_no_result_melt, 0, 0);
		include_nowifi = layout_err.findViewById(R.id.include_nowifi);
		load_btn_refresh_net = (Button) include_nowifi
				.findViewById(R.id.load_btn_refresh_net);
		load_btn_refresh_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		cat_list = new ArrayList<News>();
		lv_content = (ListView) this.findViewById(R.id.lv_content);

		// Inflated against lv_content without attaching it, so its layout params resolve;
		// addHeaderView then shifts every item position by one.
		RelativeLayout header = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.zhuanti_header, lv_content, false);
		ImageView imageView1 = (ImageView) header.findViewById(R.id.imageView1);
		String pic_url = news.getPic_url();
		if (!StringUtils.isEmpty(pic_url)) {
			imageLoader.displayImage(pic_url, imageView1, options);
		} else {
			imageView1.setVisibility(View.GONE);
		}
		TextView textView1 = (TextView) header.findViewById(R.id.textView1);
		textView1.setText(news.getResume());

		lv_content.addHeaderView(header);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// list positions include the header view
				position -= lv_content.getHeaderViewsCount();
				// Clicking the header gives -1 and is ignored; with one header, row 3 maps to
				// cat_list index 2.
				if (position < 0 || position >= cat_list.size())
					return;

				News news = cat_list.get(position);
				SysUtils.newsClick(ZhuantiActivity.this, news);
			}
		});

		refresh_header = (SwipeRefreshLayout) this
				.findViewById(R.id.refresh_header);
		refresh_header.setColorSchemeResources(R.color.ptr_red,
				R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);

		refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		// Posting defers the first load until the layout has been attached, so the spinner is
		// shown before the request starts.
		refresh_header.post(new Runnable() {
			@Override
			public void run() {
				setRefreshing(true);
				loadData();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ad, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_share) {
			// Uses the share fields set in onCreate from the topic.
			doShare(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setRefreshing(boolean isRefreshing) {
		refresh_header.setRefreshing(isRefreshing);
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("zhuanti_id", String.valueOf(news.getTid()));
		// Volley delivers both callbacks on the main thread, so they can touch views and cat_list
		// directly.
		String url = SysUtils.getServiceUrl("news/zhuanti_news");

		CustomRequest newsReq = new CustomRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setRefreshing(false);
						try {
							int error = response.getInt("error");
							// A positive error code only shows the server message; cat_list is not
							// cleared in this branch, so previously loaded items stay on screen.
							if (error > 0) {
								String errstr = response.getString("errmsg");
								SysUtils.showError(errstr);
							} else {
								// Cleared just before parsing, so an exception partway through the
								// loop leaves the items added so far, which the finally block
								// still renders.
								cat_list.clear();
								JSONArray list = response.getJSONArray("list");
								if (list != null && list.length() > 0) {
									for (int i = 0; i < list.length(); i++) {
										JSONObject json = list.optJSONObject(i);
										// Every listed key must exist; a missing one throws
										// JSONException and ends parsing. The last constructor
										// argument is always passed as "".
										News b = new News(json.getInt("tid"),
												json.getInt("setlink"),
												json.getInt("digest"),
												json.getString("subject"),
												json.getString("linkurl"),
												json.getString("pic_url"),
												json.getString("resume"), "");
										cat_list.add(b);
									}
								}
							}

							getHasRead(ZhuantiActivity.this);

						} catch (Exception e) {
							e.printStackTrace();
							// The return inside catch still runs the finally block, so the view
							// and adapter are refreshed even after a parse failure.
							return;
						} finally {
							setView();
							updateAdapter();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setRefreshing(false);
						// Transport failure leaves cat_list unchanged and lets setNoNetwork decide
						// between a panel and a message.
						setNoNetwork();
					}
				});

		executeRequest(newsReq);
	}

	private void setView() {
		// An empty list swaps the list for the no-result panel; otherwise only the list is
		// visible.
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
	}

	private void setNoNetwork() {
		// Only an empty screen is replaced by the no-network panel; with data already shown the
		// list stays and a network error message is shown instead. The isShown check skips
		// repeating the switch.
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

	// marks items already recorded in the has_read table
	private boolean getHasRead(Context ctx) {
		boolean hasRead = false;
		if (cat_list.size() > 0) {
			DBHelper dbHelper = DBHelper.getInstance(ctx);
			SQLiteDatabase sqlite = null;
			try {
				sqlite = dbHelper.getWritableDatabase();
				Cursor cursor = null;

				int type = 1;
				for (int i = 0; i < cat_list.size(); i++) {
					News data = cat_list.get(i);
					String sql = "SELECT 1 FROM has_read WHERE f_type = "
							+ type + " AND f_tid = " + data.getTid();
					// Each cursor is closed inside the loop before the next query opens one.
					cursor = sqlite.rawQuery(sql, null);
					if (cursor.getCount() > 0) {
						data.setRead(true);
						cat_list.set(i, data);
						if (!hasRead)
							hasRead = true;
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The database is closed after the pass; if a query throws, items checked before
				// it keep their flags.
				if (null != sqlite && sqlite.isOpen()) {
					sqlite.close();
				}
			}
		}

		return hasRead;
	}

	private void updateAdapter() {
		// The first call wraps the adapter in the alpha animation adapter, which needs the list
		// view via setAbsListView; later calls only notify, since NewsAdapter reads cat_list
		// directly.
		if (adapter == null) {
			adapter = new NewsAdapter();
			AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(
					adapter);
			animationAdapter.setAbsListView(lv_content);
			lv_content.setAdapter(animationAdapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		public ImageView iv_thumbnail;
		public TextView tv_title;
		public TextView tv_resume;
		public TextView tv_zhuanti;
		public RelativeLayout rl_pic;
	}

	/**
	 * Row adapter over cat_list; the item id is simply the position.
	 */
	public class NewsAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private DisplayImageOptions options;
		private int colorNoRead = 0;
		private int colorHasRead = 0;

		public NewsAdapter() {
			inflater = LayoutInflater.from(ZhuantiActivity.this);
			colorNoRead = getResources().getColor(R.color.text_color);
			colorHasRead = getResources().getColor(R.color.text_hint_color);
			// Own image options: a placeholder while loading, memory and disk caching, EXIF
			// orientation, and RGB_565 bitmaps.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		public int getCount() {
			return cat_list.size();
		}

		public Object getItem(int position) {
			return cat_list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows store a ViewHolder as their tag; recycled rows fetch it back instead of
			// looking up views again.
			if (convertView == null) {
				try {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.item_news, null);
					holder.iv_thumbnail = (ImageView) convertView
							.findViewById(R.id.iv_thumbnail);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.tv_title);
					holder.tv_resume = (TextView) convertView
							.findViewById(R.id.tv_resume);
					holder.tv_zhuanti = (TextView) convertView
							.findViewById(R.id.tv_zhuanti);
					holder.rl_pic = (RelativeLayout) convertView
							.findViewById(R.id.rl_pic);

					convertView.setTag(holder);
				} catch (Exception e) {
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			News data = cat_list.get(position);
			if (data != null) {
				holder.tv_title.setText(data.getSubject());
				// Both branches set a colour because a recycled row would otherwise keep the
				// previous item's colour.
				if (data.hasRead()) {
					holder.tv_title.setTextColor(colorHasRead);
				} else {
					holder.tv_title.setTextColor(colorNoRead);
				}
				holder.tv_resume.setText(data.getResume());
				
				if (!StringUtils.isEmpty(data.getPic_url())) {
					imageLoader.displayImage(data.getPic_url(),
							holder.iv_thumbnail, options);
				} else {
					// The placeholder is set explicitly so a recycled row does not keep the
					// previous item's thumbnail.
					holder.iv_thumbnail.setImageResource(R.drawable.placeholder_default);
				}
				
				// A setlink value of 2 shows the tv_zhuanti label; otherwise it is hidden, again
				// covering recycled rows.
				if (data.getSetlink() == 2) {
					holder.tv_zhuanti.setVisibility(View.VISIBLE);
				} else {
					holder.tv_zhuanti.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws if the receiver is not registered; the exception is swallowed.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception ex) {
		}

	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the first item whose tid matches is marked, then the list is redrawn.
			if (cat_list.size() > 0) {
				if (intent.hasExtra("tid")) {
					// A missing or non-positive tid defaults to 0 and is skipped by the check
					// below.
					int tid = intent.getIntExtra("tid", 0);
					if (tid > 0) {
						for (int i = 0; i < cat_list.size(); i++) {
							News bean = cat_list.get(i);
							if (bean.getTid() == tid) {
								bean.setRead(true);
								cat_list.set(i, bean);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	};
}
