/*
 * Shows one course: a header image with an optional preview video, a three-page tabbed pager, and
 * a buy or continue button. onCreate accepts either a full course parcel or just a course_id. With
 * a parcel the page is drawn at once; with only an id a blank SchoolCourse is made and loadView
 * waits for getCourseDetail's response to fill it. getCourseDetail posts a signed request, updates
 * the shared course object, refreshes the tabs and button, and starts loadVideo when a preview
 * lesson comes back. A login broadcast reruns getCourseDetail, and the orientation helpers resize
 * the top view between the sizes kept in Global.
 */
package com.belriro.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.ijk.OnPreparedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.adapter.SchoolCommentFragment;
import com.belriro.adapter.SchoolDescFragment;
import com.belriro.adapter.SchoolLessonFragment;
import com.belriro.entity.SchoolCourse;
import com.belriro.global.Global;
import com.belriro.util.CustomRequest;
import com.belriro.util.SchoolUtils;
import com.belriro.util.StringUtils;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SchoolDetailActivity extends ShareBaseActivity {
	
	private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    
    /**
     * getCourseDetail updates this instance in place rather than replacing it, and the same object
     * is handed to every pager page and to the order screen.
     */
    private SchoolCourse course = null;
    private int course_id = 0;
    private int btnColor;
    private DisplayImageOptions options;
    String previewVid = "";
    /**
     * Guards initVideo so the media controller is created and attached only once, even when
     * loadVideo runs again after a login refresh.
     */
    private boolean hasInitVideo = false;
    
    private ImageButton btn_do_share;
    
    private TextView textView13;
    private ImageView ic_play;
	private ImageView imageView1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout5;
	/**
	 * Both changeToLandscape and changeToPortrait flip this flag instead of setting it, so it only
	 * matches the screen while the two calls alternate.
	 */
	private boolean isLandscape = false;
	private int stopPosition = 0;
	
	MediaController mediaController;
	IjkVideoView videoview;
	RelativeLayout rl;
	private RelativeLayout linearlayout01;
	
	/**
	 * Guards the one-time copy of title, price, pictures and counts, and the loadView call, inside
	 * the response; later responses update only the description, comment count, buyer state and
	 * preview.
	 */
	private boolean hasInit = false;
	/**
	 * Becomes true after the first successful detail response; until then the buy button ignores
	 * taps.
	 */
	private boolean canBuy = false;
	private boolean isStudent = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered before the extras are checked, so it is registered even when
		// the activity finishes right away; onDestroy swallows any failure when unregistering.
		registerReceiver(broadcastReceiver, new IntentFilter("com.belriro.exam.receiver.login"));
		setContentView(R.layout.activity_school_detail);
		setTintColor(3);
		btnColor	= 	getResources().getColor(R.color.shape_bg);
		options 	= 	SysUtils.imageOption(false);
		ic_play = (ImageView) findViewById(R.id.ic_play);
		videoview = (IjkVideoView) findViewById(R.id.videoview);
		rl = (RelativeLayout) findViewById(R.id.id_stickynavlayout_topview);
		// The top view starts at the portrait size from Global, the same size changeToPortrait
		// restores.
		rl.setLayoutParams(new RelativeLayout.LayoutParams(Global.magicWidth, Global.magicHeight));
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		linearlayout01 = (RelativeLayout) findViewById(R.id.linearlayout01);
		
		ImageButton btn_done	=	(ImageButton) findViewById(R.id.btn_back);
		btn_done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
		
		btn_do_share = (ImageButton) findViewById(R.id.btn_do_share);
		btn_do_share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            	doShare(SchoolDetailActivity.this);
            }
        });
		
		relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		textView13 = (TextView) findViewById(R.id.textView13);
		
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysUtils.callTel(SchoolDetailActivity.this, "400-000-0000");
			}
		});
		
		// A "course" parcel wins over "course_id"; the id is read only when no parcel is present.
		Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	if (extras.containsKey("course")) {
        		course = (SchoolCourse) extras.getParcelable("course");
        	} else {
        		course = null;
        		if (extras.containsKey("course_id")) {
		             course_id = extras.getInt("course_id");
        		}
        	}
        }
        
        // With neither a parcel nor a positive id there is nothing to show, so the activity closes
        // before any request is made.
        if (course_id <= 0 && course == null) {
        	finish();
        	return;
        }
        SysUtils.updateOvilColor(btn_done, btnColor);
        SysUtils.updateOvilColor(btn_do_share, btnColor);
        // With only an id, a placeholder holding just that id gives getCourseDetail an object to
        // fill; the pager is built later, in the response.
        if (course_id > 0) {
        	course 	= new SchoolCourse(course_id, "", "", 0.00, 0, 0, "", 0, "", "", 0, "");
        } else {
        	// With a parcel, course_id is not positive here, so the id is taken from the parcel
        	// and the page is drawn right away from the parcel's fields.
        	course_id = course.getId();
        	loadView();
        }
        getCourseDetail();
	}
	
	private void loadView() {
		// 初始化 viewpager
		tabs = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
        pager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        // There are three pages, so a limit of 3 keeps every created page alive instead of
        // rebuilding fragments while swiping.
        pager.setOffscreenPageLimit(3);
        // The share fields are read from course when loadView runs, so with only an id they are
        // set after the first response has filled the title and pictures.
        shareTitle  	= 	course.getTitle();
    	sharePicUrl		=	course.getSmallPicUrl();
    	shareResume		=	course.getSubTitle();
    	shareUrl		=	"http://school.example/course/" + course.getId();
        imageLoader.displayImage(course.getPicUrl(), imageView1, options);
        relativeLayout5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Users who are already students, and anyone tapping before a successful detail
				// response, get no action; otherwise the shared course is passed to the order
				// screen.
				if (!isStudent && canBuy) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("course", course);
					SysUtils.startAct(SchoolDetailActivity.this, new SchoolOrderActivity(), bundle);
				} 
			}
		});
        
        btn_do_share.setVisibility(View.VISIBLE);
	}
	/**
	 *  获取课程详情
	 */
	private void getCourseDetail() {
		// The body carries the course id under the "course" method and is signed by
		// SchoolUtils.getSign. Success needs a top-level code of 0 and then data.error of 0.
		List<Object> params = new ArrayList<Object>();
		params.add(course_id);
		String str_parameter = SchoolUtils.postData(this, "course", params);
		String signature = SchoolUtils.getSign(str_parameter);
		Map<String, String> _params = new HashMap<String, String>();
		_params.put("data", str_parameter);
		_params.put("signature", signature);
		_params.put("version", "0.0.1");
		
		CustomRequest jsonRequest = new CustomRequest(
				Request.Method.POST, 
				SysUtils.getSchoolServiceUri(""), 
				_params, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is hidden before parsing so it also closes when a JSON lookup
						// throws and the exception is only printed.
						hideLoading();
						try {
							final int code = response.getInt("code");
							if(code == 0) {
								JSONObject data 	= 	response.getJSONObject("data");
								final int error 	= 	data.getInt("error");
								if(error == 0) {
									
									// optInt gives 0 when isStudent is absent, which counts as not
									// a student.
									isStudent = data.optInt("isStudent") == 1;
									JSONObject c = data.getJSONObject("course");
									// The description is refreshed on every response, unlike the
									// fields inside the hasInit block.
									course.setAbout(c.getString("about"));
									if (!hasInit) {
										course.setTitle(c.getString("title"));
										course.setSubTitle(c.getString("subtitle"));
										course.setPrice(c.getDouble("price"));
										course.setLessonNum(c.getInt("lessonNum"));
										course.setPicUrl(c.getString("largePicture"));
										course.setStudentNum(c.getInt("studentNum"));
										course.setSmallPicUrl(c.getString("smallPicture"));
										loadView();
										hasInit = true;
									}
										
									canBuy = true;
									relativeLayout5.setBackgroundResource(R.drawable.selector_accent_bg);
									if (isStudent) {
										textView13.setText("继续学习");
									} else {
										textView13.setText("购买课程");
									}
									// reviewNum feeds the third tab title. Notifying both the
									// adapter and the strip redraws the label, so 12 reviews shows
									// the title followed by "(12)".
									final int comment_num = data.getInt("reviewNum");
									course.setCommentNum(comment_num);
									adapter.notifyDataSetChanged();
									tabs.notifyDataSetChanged();
									// optJSONObject gives null when there is no preview lesson;
									// previewVid is then left unchanged and loadVideo is skipped.
									JSONObject up = data.optJSONObject("previewLesson");
									if (up != null) {
										previewVid = up.getString("vid");
										loadVideo();
									}

								} else {
									SysUtils.showError(data.getString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						SysUtils.showNetworkError();
					}
				});
        executeRequest(jsonRequest);
        // The dialog is shown after the request is queued, and both callbacks hide it.
        showLoading(this, "请稍等......");
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = { "简介", "课时", "评价" };
 
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
        	// Only the third tab carries a count, and only when it is above zero, so zero reviews
        	// show the bare title.
        	if (position == 2) {
        		return course.getCommentNum() > 0 ? TITLES[position] + "(" + course.getCommentNum() + ")" : TITLES[position];
        	} else {
        		return TITLES[position];
        	}
        }
 
        @Override
        public int getCount() {
            return TITLES.length;
        }
 
        @Override
        public Fragment getItem(int position) {
        	// Every page receives the same course object. Any position past 1 falls to the comment
        	// page; getCount keeps positions at 2 or below.
        	if (position == 0) {
        		return SchoolDescFragment.newInstance(course);
        	} else if (position == 1) {
        		return SchoolLessonFragment.newInstance(course);
        	} else {
        		return SchoolCommentFragment.newInstance(course);
        	}
        }
 
    }
	
	@Override
    public void onBackPressed() {
        // While in landscape with a player present, back first returns to portrait instead of
        // leaving; otherwise the activity closes and the player is released.
        if (videoview.getMediaPlayer() != null && isLandscape) {
        	changeToPortrait();
        }
        else {
        	super.onBackPressed();
            if (videoview.getMediaPlayer() != null) {
        	    videoview.getMediaPlayer().release();
            }
        }
    }

	private void initVideo() {
		if (!hasInitVideo) {
			this.videoview.setVideoLayout(3);
			this.mediaController = new MediaController(this, false);
			this.mediaController.setIjkVideoView(this.videoview);
			this.mediaController.setAnchorView(this.videoview);
			this.videoview.setMediaController(this.mediaController);
			hasInitVideo = true;
		}
	}
	
	/**
	 * 加载试看视频
	 */
	private void loadVideo() {
		// A blank vid hides both the player and the play icon.
		if (!StringUtils.isEmpty(previewVid)) {
			videoview.setVisibility(View.VISIBLE);
			initVideo();
			videoview.setVid(previewVid, 1);
	    	videoview.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer arg0) {
					// The preview is paused as soon as it is prepared so it does not start by
					// itself; the overlay icon then waits for a tap.
					videoview.pause();
					ic_play.setVisibility(View.VISIBLE);
				}			
			});
			mediaController.setOnStartListener(new MediaController.OnStartListener() {
				@Override
				public void onStart() {
					// Once playback starts, the cover picture and the icon over the video are
					// removed.
					imageView1.setVisibility(View.GONE);
					ic_play.setVisibility(View.GONE);
				}
			});
			// The controller's portrait callback switches to landscape and its landscape callback
			// back to portrait, so each callback toggles away from the current state.
			mediaController.setOnBoardChangeListener(new MediaController.OnBoardChangeListener() {
				@Override
				public void onPortrait() {
					changeToLandscape();
				}
				@Override
				public void onLandscape() {
					changeToPortrait();
				}
			});
			ic_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mediaController.doPauseResume();
				}
			});
		} else {
			videoview.setVisibility(View.GONE);
			ic_play.setVisibility(View.GONE);
		}
	}
	
	public void changeToLandscape() {
		// Height and width are swapped because the params are built while the screen is still
		// portrait, so the top view fills the screen after it turns; the lower content is hidden.
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(Global.screenHeight, Global.screenWidth);
		rl.setLayoutParams(rl_params);
		linearlayout01.setVisibility(View.GONE);
		// Both orientation helpers store the current playback position before requesting the
		// rotation.
		stopPosition = videoview.getCurrentPosition();
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    isLandscape = !isLandscape;
	}
	
	public void changeToPortrait() {
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(Global.magicWidth, Global.magicHeight);
		rl.setLayoutParams(rl_params);
		linearlayout01.setVisibility(View.VISIBLE);
		stopPosition = videoview.getCurrentPosition();
	    // 从横屏切换到竖屏
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    isLandscape = !isLandscape;
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换时隐藏播放控制栏
        if (mediaController != null) {
        	mediaController.hide();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed so destruction continues.
		try {unregisterReceiver(broadcastReceiver);} catch (Exception e) {}
	}

	/**
	 * Fires on the login action registered in onCreate and reloads the detail, so isStudent and
	 * the button text match the signed-in user.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			getCourseDetail();
		}
	};
	
}
