/*
 * Builds the school home screen as a two-column RecyclerView whose rows are an ad slider, category
 * title rows and course cards, filled by a chain of network requests. A refresh, either the
 * initial posted one or a user pull, first clears the rows. loadAd then fetches ads and adds the
 * slider row, getSchoolCat fetches the categories, and getCourseListByTag runs once per category.
 * renderCourse appends all title and course rows only after every category has its courses.
 * cat_list is the adapter's row list, and view holders look up their data in ad_list and
 * school_cat_list; every failure path turns the refresh spinner off.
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
import com.belriro.entity.News;
import com.belriro.entity.SchoolCat;
import com.belriro.entity.SchoolCourse;
import com.belriro.entity.SchoolIndex;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.MainActivity;
import com.belriro.exam.R;
import com.belriro.exam.SchoolActivity;
import com.belriro.exam.SchoolDetailActivity;
import com.belriro.util.CustomRequest;
import com.belriro.util.SchoolUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolFragment extends BaseFragment {

	/**
	 * Ads from the last ad response that had at least one entry; onBindViewHolder builds the
	 * slider pages from it.
	 */
	public ArrayList<News> ad_list;
	/**
	 * Row list backing the adapter: a slider row (view type 1) first when ads exist, then for each
	 * category one title row (type 2) followed by its course rows (type 3). getItemCount,
	 * getItemViewType and the spacing decoration all index into it.
	 */
	public ArrayList<SchoolIndex> cat_list;
	private RelativeLayout ll;
	/**
	 * Assigned by ViewHeaderHolder when the slider row is inflated and null before that, which is
	 * why onStart and onStop check it.
	 */
	SliderLayout slider;
	/**
	 * True once the slider has been filled from ad_list for the current load; loadData resets it
	 * so the next bind of the slider row rebuilds its pages.
	 */
	private boolean hasInitAd = false;

	private PagerIndicator custom_indicator;

	private RecyclerView lv_content;

	private SchoolIndexAdapter adapter;
	private GridLayoutManager layoutManager;
	private SwipeRefreshLayout refresh_header;
	private MainActivity mainAct;
	/**
	 * Categories together with their fetched courses; getSchoolCat replaces it, and course rows
	 * are resolved against it by category id when they are bound or clicked.
	 */
	public ArrayList<SchoolCat> school_cat_list;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so renderCourse can set hasInitSchool on the host and refresh its options menu; the
		// cast requires the fragment to be hosted by MainActivity.
		mainAct = (MainActivity) getActivity();
	}

	public SchoolFragment() {

	}

	public static SchoolFragment newInstance() {
		SchoolFragment fragment = new SchoolFragment();
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school, container, false);
		lv_content = (RecyclerView) view.findViewById(R.id.lv_content);
		ad_list = new ArrayList<News>();
		cat_list = new ArrayList<SchoolIndex>();
		school_cat_list = new ArrayList<SchoolCat>();
		// Two spans per row: course cards take one span each so they pair up side by side, and
		// every other row type takes both.
		layoutManager = new GridLayoutManager(getActivity(),2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// adapter is assigned synchronously further down in onCreateView, before any
				// layout pass can call this lookup.
				return adapter.getItemViewType(position) == 3 ? 1 : 2;
			}
		});
		lv_content.setLayoutManager(layoutManager);
		// Pads course cards according to their slot in the two-column block; see
		// GridSpacingItemDecoration.
		lv_content.addItemDecoration(new GridSpacingItemDecoration());
		adapter = new SchoolIndexAdapter();
		lv_content.setAdapter(adapter);
		refresh_header = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_header);
		refresh_header.setColorSchemeResources(R.color.ptr_red,
				R.color.ptr_blue, R.color.ptr_green, R.color.ptr_yellow);
		refresh_header.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				loadData();
			}
		});
		// 手动显示进度条
		refresh_header.post(new Runnable() {
			@Override
			public void run() {
				// Posting defers this until the view is attached, so the spinner shows for the
				// first load just as it does for a user pull.
				setRefreshing(true);
				loadData();
			}
		});
		return view;
	}

	private void loadData() {
		// Reset before the new ads arrive so the slider is rebuilt from them rather than keeping
		// the previous load's pages.
		hasInitAd = false;
		cat_list.clear();
		// Notifies right away so the old rows vanish while requests are in flight; loadAd and
		// renderCourse add rows back.
		adapter.notifyDataSetChanged();
		loadAd();
	}

	private void loadAd() {
		Map<String, String> map = new HashMap<String, String>();
		CustomRequest request = new CustomRequest(Request.Method.POST,
				SysUtils.getServiceUrl("school/ad"), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// A positive error means the ad call was rejected; the chain stops
							// here and categories are not requested.
							int error = jsonObject.getInt("error");
							if (error > 0) {
								String errstr = jsonObject.getString("errmsg");
								SysUtils.showError(errstr);
								setRefreshing(false);
							} else {
								JSONArray ad_array = jsonObject
										.getJSONArray("ad_list");
								// An empty ad array adds no slider row and keeps the previous
								// ad_list, but the category load still goes ahead.
								if (ad_array != null && ad_array.length() > 0) {
									ad_list.clear();
									for (int i = 0; i < ad_array.length(); i++) {
										JSONObject data = ad_array
												.optJSONObject(i);
										// Fields are read with getInt/getString, so a single ad
										// missing any of them throws, and the catch ends the
										// refresh without loading categories.
										News bean = new News(
												data.getInt("tid"), data
														.getInt("setlink"),
												data.getInt("digest"), data
														.getString("subject"),
												data.getString("linkurl"),
												data.getString("pic_url"),
												data.getString("resume"), "");
										ad_list.add(bean);
									}
									// The slider row (view type 1) is the first row when
									// there are ads; without ads there is none.
									SchoolIndex bean = new SchoolIndex(0,
											"轮播", 1, 0);
									cat_list.add(bean);
									adapter.notifyDataSetChanged();
								}
								// 获取标签列表详情
								getSchoolCat();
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
		executeRequest(request);
	}

	public void onStart() {
		if (slider != null) {
			// The slider cycles automatically only while the fragment is started.
			slider.startAutoCycle();
		}
		super.onStart();
	}

	public void onStop() {
		if (slider != null) {
			slider.stopAutoCycle();
		}
		super.onStop();
	}

	private void getSchoolCat() {
		// The body is built by SchoolUtils.postData for the "ctags" method and signed by
		// SchoolUtils.getSign over that exact string; both are sent with a fixed version to the
		// school service.
		String postData = SchoolUtils.postData(getActivity(), "ctags", null);
		String sign = SchoolUtils.getSign(postData);
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", postData);
		map.put("signature", sign);
		map.put("version", "0.0.1");

		CustomRequest request = new CustomRequest(Request.Method.POST,
				SysUtils.getSchoolServiceUri(""), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// Status is checked on two levels: an outer code of 0 means the call
							// went through, then data.error of 0 means the method succeeded. Each
							// failure shows its own message field and stops the spinner.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								int error = dataObject.getInt("error");
								if (error == 0) {
									JSONArray tags_array = dataObject
											.getJSONArray("ctags");
									// The tags are stored through SchoolUtils and read back as
									// SchoolCat objects, so later code works with entities instead
									// of raw JSON.
									SchoolUtils.setCatList(getActivity(),
											tags_array);
									school_cat_list = SchoolUtils.getCatList(
											getActivity(), 0);
									// 循环课程详情，获课程，设置已加载
									getCourseList();
								} else {
									setRefreshing(false);
									SysUtils.showError(dataObject
											.getString("message"));
								}
							} else {
								setRefreshing(false);
								SysUtils.showError(jsonObject
										.getString("data"));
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
		executeRequest(request);
	}

	private void getCourseList() {
		// One request per category, all issued at once; their responses can arrive in any order,
		// which renderCourse allows for.
		for (int i = 0; i < school_cat_list.size(); i++) {
			SchoolCat bean = school_cat_list.get(i);
			getCourseListByTag(bean.getCid());
		}
	}

	private void getCourseListByTag(final int tagId) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Asks for the first four courses of the tag (start 0, limit 4), which matches the four
		// card slots the spacing decoration handles.
		param.put("tag", String.valueOf(tagId));
		param.put("start", "0");
		param.put("limit", "4");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(param);
		String postData = SchoolUtils.postData(getActivity(), "courses",
				paramList);
		String sign = SchoolUtils.getSign(postData);
		Map<String, String> map = new HashMap<String, String>();
		map.put("data", postData);
		map.put("signature", sign);
		map.put("version", "0.0.1");

		CustomRequest request = new CustomRequest(Request.Method.POST,
				SysUtils.getSchoolServiceUri(""), map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								int error = dataObject.getInt("error");
								if (error == 0) {
									JSONArray courses_array = dataObject
											.getJSONArray("courses");
									ArrayList<SchoolCourse> course_list = new ArrayList<SchoolCourse>();
									// A course missing id, title, price, lessonNum or studentNum
									// throws and fails the whole category; subtitle and pictures
									// use optString and fall back to an empty string.
									for (int i = 0; i < courses_array.length(); i++) {
										JSONObject data = courses_array
												.optJSONObject(i);
										SchoolCourse bean = new SchoolCourse(
												data.getInt("id"), data
														.getString("title"),
												data.optString("subtitle"),
												data.getDouble("price"), data
														.getInt("lessonNum"),
												0,
												data.optString("largePicture"),
												data.getInt("studentNum"), "",
												data.optString("smallPicture"),
												0,
												data.optString("middlePicture"));
										course_list.add(bean);
									}
									// tagId is captured per request, so each response attaches its
									// courses to the right category even when responses arrive out
									// of order.
									for (int i = 0; i < school_cat_list.size(); i++) {
										SchoolCat bean = school_cat_list.get(i);
										if (bean.getCid() == tagId) {
											bean.setCourseList(course_list);
											bean.setHasGet(true);
											break;
										}
									}
									// 检测是否都已经加过，如果是，停止刷新
									renderCourse();
								} else {
									setRefreshing(false);
									SysUtils.showError(dataObject
											.getString("message"));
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
		executeRequest(request);
	}

	private void setRefreshing(boolean refresh) {
		refresh_header.setRefreshing(refresh);
	}

	private void renderCourse() {
		// Nothing is rendered until every category reports hasGet, so partial results never appear
		// and rows follow category order, not arrival order. Example: with categories A then B, if
		// B answers first this returns early; A's later response renders A's title and cards, then
		// B's.
		boolean hasFinish = true;
		for (int i = 0; i < school_cat_list.size(); i++) {
			SchoolCat bean = school_cat_list.get(i);
			if (!bean.isHasGet()) {
				hasFinish = false;
				break;
			}
		}
		if (hasFinish) {
			setRefreshing(false);
			for (int i = 0; i < school_cat_list.size(); i++) {
				SchoolCat bean = school_cat_list.get(i);
				// Title rows carry the category id as their id, which ViewTitleHolder passes on as
				// tag_id; course rows carry the course id plus their category id, which binding
				// and clicks use to find the SchoolCourse again.
				SchoolIndex title_bean = new SchoolIndex(bean.getCid(),
						bean.getTitle(), 2, 0);
				cat_list.add(title_bean);
				ArrayList<SchoolCourse> course_list = bean.getCourseList();
				for (int j = 0; j < course_list.size(); j++) {
					SchoolCourse tmp = course_list.get(j);
					SchoolIndex contentBean = new SchoolIndex(tmp.getId(),
							tmp.getTitle(), 3, bean.getCid());
					cat_list.add(contentBean);
				}
			}
			adapter.notifyDataSetChanged();
			// Marks the school page as loaded on the host and invalidates its options menu, so the
			// menu callbacks run again and can see the flag.
			mainAct.hasInitSchool = true;
			mainAct.invalidateOptionsMenu();
		}
	}

	/**
	 * Maps cat_list rows to three layouts by view type; holders store no row data and resolve it
	 * from the fragment's lists by position and ids.
	 */
	private class SchoolIndexAdapter extends
			RecyclerView.Adapter<SchoolIndexAdapter.ViewHolder> {

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View itemView) {
				super(itemView);
			}
		}

		public class ViewHeaderHolder extends ViewHolder {
			public ViewHeaderHolder(View itemView) {
				super(itemView);
				// Inflating the slider row publishes its views into the fragment's fields, so
				// onStart, onStop and onBindViewHolder act on the most recently created slider.
				slider = (SliderLayout) itemView.findViewById(R.id.slider);
				custom_indicator = (PagerIndicator) itemView
						.findViewById(R.id.custom_indicator);
				ll = (RelativeLayout) itemView.findViewById(R.id.ad_layout);
				SysUtils.setAdHeight(ll);
				slider.setPresetTransformer(SliderLayout.Transformer.Default);
				// Each page stays 5000 ms before the slider cycles to the next.
				slider.setDuration(5000);
				slider.setCustomIndicator(custom_indicator);
			}
		}

		public class ViewTitleHolder extends ViewHolder {
			public TextView tv_content;

			public ViewTitleHolder(View itemView) {
				super(itemView);
				tv_content = (TextView) itemView.findViewById(R.id.tv_content);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A title row's id is its category id, and it is passed to SchoolActivity
						// as tag_id.
						SchoolIndex bean = cat_list.get(getPosition());
						Bundle bd = new Bundle();
						bd.putInt("tag_id", bean.getId());
						SysUtils.startAct(getActivity(), new SchoolActivity(),
								bd, true);
					}
				});
			}
		}

		public class ViewContentHolder extends ViewHolder {
			public ImageView imageView1;
			public TextView tv_content;
			public TextView textView2;
			public TextView textView3;
			public DisplayImageOptions options;

			public ViewContentHolder(View itemView) {
				super(itemView);
				tv_content = (TextView) itemView.findViewById(R.id.tv_content);
				imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);
				textView2 = (TextView) itemView.findViewById(R.id.textView2);
				textView3 = (TextView) itemView.findViewById(R.id.textView3);
				options = SysUtils.imageOption();
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Resolves the clicked row back to its SchoolCourse by matching the
						// category id first, then the course id, and opens the detail screen with
						// it.
						SchoolIndex bean = cat_list.get(getPosition());
						int cid = bean.getCid();
						int course_id = bean.getId();
						for (int i = 0; i < school_cat_list.size(); i++) {
							SchoolCat catBean = school_cat_list.get(i);
							if (catBean.getCid() == cid) {
								ArrayList<SchoolCourse> course_list = catBean
										.getCourseList();
								for (int j = 0; j < course_list.size(); j++) {
									SchoolCourse courseBean = course_list
											.get(j);
									if (courseBean.getId() == course_id) {
										Bundle bd = new Bundle();
										bd.putParcelable("course", courseBean);
										SysUtils.startAct(getActivity(),
												new SchoolDetailActivity(), bd);
										break;
									}
								}
								break;
							}
						}

					}
				});
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			ViewHolder holder = null;
			// View types 1, 2 and 3 are the slider, a category title and a course card, matching
			// the types set in loadAd and renderCourse.
			if (viewType == 1) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.ad3, viewGroup, false);
				holder = new ViewHeaderHolder(view);
			} else if (viewType == 2) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.item_school_index_header, viewGroup, false);
				holder = new ViewTitleHolder(view);
			} else if (viewType == 3) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(
						R.layout.item_school_index_content, viewGroup, false);
				holder = new ViewContentHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(
				SchoolIndexAdapter.ViewHolder viewHolder, int i) {
			SchoolIndex bean = cat_list.get(i);
			if (getItemViewType(i) == 1) {
				// Pages are built once per load; later binds of the same row, such as after it
				// scrolls back into view, leave the running slider as it is.
				if (!hasInitAd) {
					slider.removeAllSliders();
					for (int j = 0; j < ad_list.size(); j++) {
						final News adBean = ad_list.get(j);
						DefaultSliderView textSliderView = new DefaultSliderView(
								getActivity());
						textSliderView
								.description(adBean.getSubject())
								.image(adBean.getPic_url())
								.setScaleType(BaseSliderView.ScaleType.CenterCrop)
								.setOnSliderClickListener(
										new BaseSliderView.OnSliderClickListener() {
											@Override
											public void onSliderClick(
													BaseSliderView slider) {
												News clickBean = (News) slider
														.getBundle()
														.getParcelable("data");
												SysUtils.newsClick(
														getActivity(),
														clickBean);
											}
										});
						// Each page stores its own News under "data", and the click listener reads
						// it back from the clicked page.
						textSliderView.bundle(new Bundle());
						textSliderView.getBundle().putParcelable("data", adBean);
						slider.addSlider(textSliderView);
					}
					hasInitAd = true;
				}
			} else if (getItemViewType(i) == 2) {
				ViewTitleHolder holder = (ViewTitleHolder) viewHolder;
				holder.tv_content.setText(bean.getTitle());
			} else if (getItemViewType(i) == 3) {
				ViewContentHolder holder = (ViewContentHolder) viewHolder;
				// The row holds only ids, so the card's data is found by scanning school_cat_list
				// for the category and then that category's course list.
				int cid = bean.getCid();
				int course_id = bean.getId();
				for (int j = 0; j < school_cat_list.size(); j++) {
					SchoolCat catBean = school_cat_list.get(j);
					if (catBean.getCid() == cid) {
						ArrayList<SchoolCourse> course_list = catBean
								.getCourseList();
						for (int k = 0; k < course_list.size(); k++) {
							SchoolCourse courseBean = course_list.get(k);
							if (courseBean.getId() == course_id) {
								holder.tv_content.setText(courseBean.getTitle());
								String picUrl = courseBean.getMiddlePicture();
								// An empty picture URL, which optString yields when the field is
								// absent, shows the bundled placeholder instead of starting an
								// image load.
								if (!StringUtils.isEmpty(picUrl)) {
									imageLoader.displayImage(picUrl,
											holder.imageView1, holder.options);
								} else {
									holder.imageView1
											.setImageResource(R.drawable.placeholder_default);
								}
								// Example: 12 lessons and 300 students give "12课时/300人在学"; the
								// price line is "￥" plus the double's text, e.g. "￥99.0".
								holder.textView2.setText(courseBean
										.getLessonNum()
										+ "课时/"
										+ courseBean.getStudentNum() + "人在学");
								holder.textView3.setText("￥"
										+ courseBean.getPrice());
								break;
							}
						}
						break;
					}
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			SchoolIndex bean = cat_list.get(position);
			return bean.getViewType();
		}

		@Override
		public int getItemCount() {
			return cat_list.size();
		}
	}

	/**
	 * Gives course cards outer and inner spacing by working out each card's slot in its category's
	 * two-by-two block from how many rows back the title row sits.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			int position = parent.getChildAdapterPosition(view);
			SchoolIndex bean = cat_list.get(position);
			if (bean.getViewType() == 3) {
				// The distance back to the title row picks the slot: 1 is top-left, 2 is
				// top-right, 3 is bottom-left, and otherwise bottom-right. Example: with the title
				// at index 5, a card at 8 finds the title at 8-3 and gets columnType 3.
				int columnType = 4;
				SchoolIndex premiBean = cat_list.get(position - 1);
				if (premiBean.getViewType() == 2) {
					columnType = 1;
				} else {
					premiBean = cat_list.get(position - 2);
					if (premiBean.getViewType() == 2) {
						columnType = 2;
					} else {
						premiBean = cat_list.get(position - 3);
						if (premiBean.getViewType() == 2) {
							columnType = 3;
						}
					}
				}
				// 8dp converted to pixels for the device; at density 2.0, spacing is 16px and
				// halfSpacing 8px.
				int spacing = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 8, view.getResources()
								.getDisplayMetrics());
				int halfSpacing = spacing / 2;
				// Outer edges (grid sides, top of the first pair, bottom of the second) get full
				// spacing and edges between cards get half, so two neighbouring halves add up to
				// one full gap.
				if (columnType == 1) {
					outRect.top = spacing;
					outRect.bottom = halfSpacing;
					outRect.left = spacing;
					outRect.right = halfSpacing;
				} else if (columnType == 2) {
					outRect.top = spacing;
					outRect.bottom = halfSpacing;
					outRect.left = halfSpacing;
					outRect.right = spacing;
				} else if (columnType == 3) {
					outRect.top = halfSpacing;
					outRect.bottom = spacing;
					outRect.left = spacing;
					outRect.right = halfSpacing;
				} else if (columnType == 4) {
					outRect.top = halfSpacing;
					outRect.bottom = spacing;
					outRect.left = halfSpacing;
					outRect.right = spacing;
				}
			}

		}
	}
}
