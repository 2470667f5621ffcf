/*
 * Shows the user's course orders in three swipeable tabs plus a side drawer for choosing a time
 * range. onCreate builds three OrderSchoolFragment instances and fills dateList with six ranges
 * ("" for all, then one week up to three months). It then binds the drawer list and the pager; the
 * "position" extra picks the first tab shown. Picking a range that is not already current stores
 * its cid in ltime, marks it as the only current entry, closes the drawer and passes ltime to
 * every fragment. The menu_more action toggles the drawer open or closed.
 */
package com.belriro.exam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.belriro.adapter.OrderSchoolFragment;
import com.belriro.entity.OrderSchoolDate;

import java.util.ArrayList;

public class OrderSchoolActivity extends BaseActivity {
	// Views
	private DrawerLayout drawer;
	private ListView lv_left_menu;
	private LinearLayout linearlayout;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	// Data
	private int position = 0;
	private ArrayList<OrderSchoolDate> dateList = new ArrayList<OrderSchoolDate>();
	/**
	 * The cid of the selected range. The empty string matches the initial "全部" entry.
	 */
	private String ltime = "";
	// Fragment
	private MyPagerAdapter adapter;
	/**
	 * Entries are indexed by tab position 0–2. instantiateItem overwrites them with the fragments
	 * the pager actually holds.
	 */
	private ArrayList<OrderSchoolFragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.activity_order_school);
		// Toolbar
		initToolbar(this);
		setToolbarTitle("我的课程订单");
		// Bundle
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("position")) {
				position = bundle.getInt("position");
			}
		}
		fragments = new ArrayList<OrderSchoolFragment>();
		// One fragment per tab, in the same order as TITLES.
		fragments.add(OrderSchoolFragment.newInstance(0, ""));
		fragments.add(OrderSchoolFragment.newInstance(1, ""));
		fragments.add(OrderSchoolFragment.newInstance(2, ""));
		// Views
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		// dateList
		OrderSchoolDate bean = new OrderSchoolDate();
		bean.setCid("");
		bean.setTitle("全部");
		// Only this first entry starts as current, so its tick shows and tapping it does nothing.
		bean.setIsCurrent(true);
		dateList.add(bean);
		OrderSchoolDate bean1 = new OrderSchoolDate();
		bean1.setCid("oneWeek");
		bean1.setTitle("一周内");
		dateList.add(bean1);
		OrderSchoolDate bean3 = new OrderSchoolDate();
		bean3.setCid("twoWeeks");
		bean3.setTitle("两周内");
		dateList.add(bean3);
		OrderSchoolDate bean4 = new OrderSchoolDate();
		bean4.setCid("oneMonth");
		bean4.setTitle("一月内");
		dateList.add(bean4);
		OrderSchoolDate bean5 = new OrderSchoolDate();
		bean5.setCid("twoMonths");
		bean5.setTitle("两月内");
		dateList.add(bean5);
		OrderSchoolDate bean6 = new OrderSchoolDate();
		bean6.setCid("threeMonths");
		bean6.setTitle("三月内");
		dateList.add(bean6);
		// View
		drawer = (DrawerLayout) findViewById(R.id.drawer);
		lv_left_menu = (ListView) findViewById(R.id.lv_left_menu);
		myAdapter = new DateAdapter();
		lv_left_menu.setAdapter(myAdapter);
		// Event Register
		lv_left_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// This parameter shadows the field of the same name. Subtracting the header count
				// turns the list row into a dateList index, and the range check ignores header or
				// footer rows.
				position = position - lv_left_menu.getHeaderViewsCount();
				if (position >= 0 && position < dateList.size()) {
					OrderSchoolDate bean = dateList.get(position);
					// Tapping the range that is already current neither closes the drawer nor
					// reloads the fragments.
					if (bean.getIsCurrent() == false) {
						ltime = bean.getCid();
						// Drawer
						if (drawer.isDrawerOpen(linearlayout)) {
							drawer.closeDrawer(linearlayout);
						}
						// Date List
						for (int i = 0; i < dateList.size(); i++) {
							OrderSchoolDate bean2 = dateList.get(i);
							bean2.setIsCurrent((position == i));
							dateList.set(i, bean2);
						}
						myAdapter.notifyDataSetChanged();
						// Update Fragment
						updateFragment();
					}
				}
			}
		});
		// Fragment
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// A limit of 3 keeps that many pages on each side, so with three tabs none is destroyed
		// and updateFragment always reaches live fragments.
		pager.setOffscreenPageLimit(3);
		pager.setCurrentItem(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_school, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_more:
			openDateLayout();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	// 打开时间布局
	public void openDateLayout() {
		// The same toggle serves the menu action; linearlayout is the drawer panel.
		if (drawer.isDrawerOpen(linearlayout)) {
			drawer.closeDrawer(linearlayout);
		} else {
			drawer.openDrawer(linearlayout);
		}
	}

	// Adapter
	static class ViewHolder {
		public TextView tv_title;
		public ImageView imageView1;// 是否选中
	}

	DateAdapter myAdapter;

	/******************************* Fragment *******************************/

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * TITLES sets the page count, and its order must match the fragments list.
		 */
		private final String[] TITLES = { "全部", "待付款", "已付款" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		/** After a recreation the pager shows the restored fragments, so updateFragment reaches those. */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object f = super.instantiateItem(container, position);
			// Swaps in the fragment the FragmentManager restored or created, so later calls target
			// the displayed instance.
			fragments.set(position, (OrderSchoolFragment) f);
			return f;
		}
	}

	/**
	 * Sends the same ltime to all three fragments, whichever tab is visible.
	 */
	private void updateFragment() {
		for (int i = 0; i < fragments.size(); i++) {
			OrderSchoolFragment f = fragments.get(i);
			f.updateLtime(ltime);
		}
	}

	/******************************* DateAdapter *******************************/

	public class DateAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dateList.size();
		}

		@Override
		public Object getItem(int position) {
			return dateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row inflates its views and caches them in a ViewHolder tag; a recycled row
			// reuses that holder.
			if (convertView == null) {
				try {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(OrderSchoolActivity.this).inflate(R.layout.item_order_date, null);
					holder.tv_title = (TextView) convertView.findViewById(R.id.area_name);
					holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
					convertView.setTag(holder);
				} catch (Exception e) {
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderSchoolDate data = dateList.get(position);
			if (data != null) {
				holder.tv_title.setText(data.getTitle());
				// The check image is shown only for the current range and is removed from layout
				// for the others.
				if (data.getIsCurrent() == true) {
					holder.imageView1.setVisibility(View.VISIBLE);
				} else {
					holder.imageView1.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

}
