/*
 * Builds the personal-centre tab: a header that switches between a logged-out login prompt and a
 * logged-in welcome block, then a list of menu rows that each open an activity, two of which also
 * show badge text and a red dot. Four broadcast receivers are registered in onCreate and removed
 * in onDestroy; they re-run the header setup, reload the avatar, update the cart badge or refetch
 * order counts. onResume refetches both counts whenever the tab comes back. The field
 * order_position is written by the order-count callback and read by the textbook-order row's click
 * handler, so the row opens the order list at the tab chosen by the last fetch.
 */
package com.belriro.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pkmmte.view.CircularImageView;
import com.belriro.exam.AboutActivity;
import com.belriro.exam.AddressActivity;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.CartActivity;
import com.belriro.exam.CourseActivity;
import com.belriro.exam.ExamApplication;
import com.belriro.exam.ExamErrorActivity;
import com.belriro.exam.ExamFavActivity;
import com.belriro.exam.FavActivity;
import com.belriro.exam.HistoryActivity;
import com.belriro.exam.LoginActivity;
import com.belriro.exam.MainActivity;
import com.belriro.exam.OrderActivity;
import com.belriro.exam.OrderSchoolActivity;
import com.belriro.exam.ProfileActivity;
import com.belriro.exam.R;
import com.belriro.exam.ReviewActivity;
import com.belriro.exam.SetActivity;
import com.belriro.global.Global;
import com.belriro.util.CartNumListener;
import com.belriro.util.CartUtils;
import com.belriro.util.LoginUtils;
import com.belriro.util.OrderTongjiListener;
import com.belriro.util.OrderUtil;
import com.belriro.util.SysUtils;

/**
 * The view fields are filled in onCreateView and then updated by setLogin, the receivers and the
 * count callbacks, so those updates rely on the view having been created first.
 */
public class UserFragment extends BaseFragment {

	/**
	 * Logged-out header; clicking it opens the login screen. Exactly one of linearlayout01 and
	 * linearlayout02 is visible after setLogin.
	 */
	private LinearLayout linearlayout01;

	/**
	 * Logged-in header; clicking it opens the profile screen.
	 */
	private LinearLayout linearlayout02;

	private TextView textView1;

	private TextView textView2;

	private CircularImageView iv_my_notlogin;

	private CircularImageView iv_my_haslogin;

	private MainActivity mainAct;

	private TextView set_cart_hint;

	private ImageView set_cart_dot;

	private ImageView set_jiaocai_dot;

	private TextView set_jiaocai_hint;

	private ImageView imageView1;

	/**
	 * Tab index handed to OrderActivity as "position": 0 by default, 1 when unpaid orders exist, 3
	 * when there are none unpaid but some awaiting receipt.
	 */
	private int order_position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once here and unregistered in onDestroy, so broadcasts reach this fragment
		// from its creation to its destruction, in the background too.
		getActivity().registerReceiver(broadcastReceiver, new IntentFilter("com.belriro.exam.receiver.login"));
		getActivity().registerReceiver(avatarbroadcastReceiver, new IntentFilter("com.belriro.exam.receiver.avatar"));
		getActivity().registerReceiver(cartbroadcastReceiver, new IntentFilter("com.belriro.exam.receiver.cart_num"));
		getActivity().registerReceiver(orderbroadcastReceiver, new IntentFilter("com.belriro.exam.receiver.refresh_order"));
		mainAct = (MainActivity) getActivity();
	}

	/**
	 * No arguments are put in a bundle, so every instance starts out the same.
	 */
	public static UserFragment newInstance() {
		UserFragment f = new UserFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_user, container, false);

		linearlayout01 = (LinearLayout) view.findViewById(R.id.linearlayout01);
		linearlayout01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty "login_mod" value is written to application storage before the login
				// screen opens.
				ExamApplication.putString("login_mod", "");
				SysUtils.startAct(getActivity(), new LoginActivity());
			}
		});

		textView1 = (TextView) view.findViewById(R.id.textView1);		
		iv_my_notlogin = (CircularImageView) view.findViewById(R.id.iv_my_notlogin);
		
		linearlayout02 = (LinearLayout) view.findViewById(R.id.linearlayout02);
		linearlayout02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SysUtils.startAct(getActivity(), new ProfileActivity());
			}
		});
		iv_my_haslogin = (CircularImageView) view.findViewById(R.id.iv_my_haslogin);
		textView2 = (TextView) view.findViewById(R.id.textView2);
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		
		ImageView icon_setting = (ImageView) view.findViewById(R.id.icon_setting);
		icon_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SysUtils.startAct(getActivity(), new SetActivity());
			}
		});
		
		View set_kecheng =view.findViewById(R.id.set_kecheng_item);
		// Each row is set up by SysUtils.setLine from a style constant, a title, an icon and a
		// click handler; the constants differ from row to row within each group.
		SysUtils.setLine(set_kecheng, Global.SET_CELLUP, "我的课程", R.drawable.icon_kecheng_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new CourseActivity());
			}
		});
		
		View set_kecheng_order=view.findViewById(R.id.set_kecheng_order_item);
		SysUtils.setLine(set_kecheng_order, Global.SET_CELLWHITE, "课程订单", R.drawable.icon_kecheng_order_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new OrderSchoolActivity());				
			}
		});
		
		View set_lixian=view.findViewById(R.id.set_lixian_item);
		SysUtils.setLine(set_lixian, Global.SET_SINGLE_LINE, "离线课程", R.drawable.icon_lixian_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});

		View set_jiaocai=view.findViewById(R.id.set_jiaocai_item);
		// The hint text and red dot are looked up inside this row and kept in fields so
		// getOrderNum can update them later, after the row has been built.
		set_jiaocai_hint=(TextView) set_jiaocai.findViewById(R.id.ll_set_hint_text);
		set_jiaocai_dot=(ImageView) set_jiaocai.findViewById(R.id.ll_set_red);
		SysUtils.setLine(set_jiaocai, Global.SET_CELLUP, "教材订单", R.drawable.icon_jiaocai_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The value is read at click time, so it reflects the most recent getOrderNum
				// result, not the value when the row was built.
				b.putInt("position", order_position);
				SysUtils.startAct(getActivity(), new OrderActivity(),b);
			}
		});

		View set_cart=view.findViewById(R.id.set_cart_item);
		// Kept in fields for updateCartNum, which runs from onResume and from the cart broadcast.
		set_cart_hint=(TextView) set_cart.findViewById(R.id.ll_set_hint_text);
		set_cart_dot=(ImageView) set_cart.findViewById(R.id.ll_set_red);		
		SysUtils.setLine(set_cart, Global.SET_SINGLE_LINE, "购物车", R.drawable.icon_gouwuche_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				SysUtils.startAct(getActivity(), new CartActivity());
			}
		});

		View set_kaoshi=view.findViewById(R.id.set_kaoshi_item);
		SysUtils.setLine(set_kaoshi, Global.SET_CELLUP, "练习历史", R.drawable.icon_kaoshi_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new HistoryActivity());
				
			}
		});
		
		View set_kaoshi_error = view.findViewById(R.id.set_kaoshi_error_item);
		SysUtils.setLine(set_kaoshi_error, Global.SET_CELLWHITE, "错题本", R.drawable.icon_kaoshi_error_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new ExamErrorActivity());			
			}
		});
		

		View set_kaoshi_fav = view.findViewById(R.id.set_kaoshi_fav_item);
		SysUtils.setLine(set_kaoshi_fav, Global.SET_SINGLE_LINE, "收藏题目", R.drawable.icon_kaoshi_fav_personal,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new ExamFavActivity());
			}
		});

		View set_fav=view.findViewById(R.id.set_fav_item);
		SysUtils.setLine(set_fav, Global.SET_CELLUP, "我的收藏", R.drawable.icon_fav_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new FavActivity());
				
			}
		});	

		View set_comment=view.findViewById(R.id.set_comment_item);
		SysUtils.setLine(set_comment, Global.SET_SINGLE_LINE, "我的跟贴", R.drawable.icon_comment_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new ReviewActivity());
			}
		});		
		
		View set_profile=view.findViewById(R.id.set_profile_item);
		SysUtils.setLine(set_profile, Global.SET_CELLUP, "个人资料管理", R.drawable.icon_profile_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new ProfileActivity());
			}
		});
		View set_shouhou=view.findViewById(R.id.set_msg_item);		
		SysUtils.setLine(set_shouhou, Global.SET_CELLWHITE, "收货地址管理", R.drawable.icon_information_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new AddressActivity());
			}
		});
		
		View set_about=view.findViewById(R.id.set_about_item);
		SysUtils.setLine(set_about, Global.SET_SINGLE_LINE, "关于示例应用", R.drawable.icon_about_personal, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.startAct(getActivity(), new AboutActivity());
			}
		});
		
		// Called last because it writes to header views that are only found above.
		setLogin();
		return view;
	}

    /**
     * Chooses the header from LoginUtils.hasLogin and fills in its avatar and text; the receiver
     * for the login broadcast calls it again so the header follows login and logout.
     */
    private void setLogin() {
        if(LoginUtils.hasLogin()) {
            loadAvatar();
            // The name comes from application storage with an empty default, so a missing name
            // still shows the greeting prefix.
            textView2.setText("欢迎您，"+ ExamApplication.getString("username", ""));			  
			linearlayout01.setVisibility(View.GONE);
			linearlayout02.setVisibility(View.VISIBLE);			
		} else {					
			// Logged-out users still get an avatar, loaded into the logged-out image view.
			SysUtils.loadAvator(getActivity(),iv_my_notlogin);
			// With SSO the greeting is built from LoginUtils.ssoTypeStr(); otherwise a prompt to
			// tap and log in is shown.
			if(SysUtils.hasSso()) {
				textView1.setText(LoginUtils.ssoTypeStr() + "会员，您好");
			} else {
				textView1.setText("您还没有登录，点击登录");
			}						
			linearlayout02.setVisibility(View.GONE);
			linearlayout01.setVisibility(View.VISIBLE);
		}	    
    }
    
    /**
     * Reloads only the logged-in avatar; the avatar broadcast calls this without touching the rest
     * of the header.
     */
    private void loadAvatar() {
        SysUtils.loadAvator(getActivity(),iv_my_haslogin);
    }

	/**
	 * Only delegates to the superclass; visibility changes trigger no refresh here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 广播接收,登录
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setLogin();
		}
	};
	
	/**
	 * 广播接收,头像
	 */
	private BroadcastReceiver avatarbroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadAvatar();
		}
	};
	
    private BroadcastReceiver cartbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a "num" extra are ignored, so the 0 default of getIntExtra never
            // reaches the badge.
            if(intent.hasExtra("num")) {
                int num = intent.getIntExtra("num",0);
                updateCartNum(num);                
            }             
        }
    };
    
    private BroadcastReceiver orderbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
             // The broadcast carries no data that is used; counts are fetched again from
             // OrderUtil.
             getOrderNum();
        }
    };
	@Override
	public void onResume() {
		super.onResume();
		
		// The count comes back through the listener rather than as a return value, and
		// updateCartNum applies it when it arrives.
		CartUtils.getCartNum(getActivity(), new CartNumListener() {
            @Override
            public void onUpdateNum(int num) {
                updateCartNum(num);
            }
        });
		
		getOrderNum();

	}
	
    /**
     * Asks OrderUtil for per-status order counts and shows at most one of them on the
     * textbook-order row, with unpaid orders taking priority over orders awaiting receipt.
     */
    private void getOrderNum() {
        OrderUtil.getTongji(getActivity(),new OrderTongjiListener() {
            @Override
            public void onFinish(int all_num, int notpay_num, int paid_num,int send_num,int success_num,int close_num) {
                // Reset on every result so an old tab choice does not survive once its orders are
                // gone.
                order_position=0;
                String text = "";
                int showNum = 0;
                //未支付订单
                if(notpay_num > 0 ) {
                    order_position=1;
                    showNum = notpay_num;
                    text="待付款";
                } else if(send_num > 0 ) {
                	order_position=3;
                    showNum=send_num;
                    text="待收货";
                }
                // When both counts are 0 the text becomes "0单" with no label, but the branch below
                // hides it along with the dot.
                set_jiaocai_hint.setText(String.valueOf(showNum)+"单"+text);
                if(showNum > 0) {
                	set_jiaocai_hint.setVisibility(View.VISIBLE);
                	set_jiaocai_dot.setVisibility(View.VISIBLE);
                 } else {
	                set_jiaocai_hint.setVisibility(View.GONE);
	                set_jiaocai_dot.setVisibility(View.GONE);
                 }
            }
        });
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister exceptions are caught and ignored, so a failure on one call skips the calls
		// after it without crashing the teardown.
		try {
			getActivity().unregisterReceiver(broadcastReceiver);
			getActivity().unregisterReceiver(avatarbroadcastReceiver);
			getActivity().unregisterReceiver(cartbroadcastReceiver);
			getActivity().unregisterReceiver(orderbroadcastReceiver);
		} catch (Exception e) {
		}		
	}

	/**
	 * Sets the cart row badge text from the count, for example 3 gives "3本待结算" with text and dot
	 * shown; 0 or any negative count hides both.
	 */
	private void updateCartNum(int num) {
        set_cart_hint.setText(String.valueOf(num)+"本待结算");
        if(num > 0) {
            set_cart_hint.setVisibility(View.VISIBLE);
            set_cart_dot.setVisibility(View.VISIBLE);
        } else {
            set_cart_hint.setVisibility(View.GONE);
            set_cart_dot.setVisibility(View.GONE);
        }
    }

}
