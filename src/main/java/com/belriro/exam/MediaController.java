package com.belriro.exam;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.easefun.polyvsdk.ijk.IjkBaseMediaController;
import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * The player's control bar over the video: play/pause and the full-screen switch, which reports
 * the orientation it leaves (OnBoardChangeListener), read from the activity's requested orientation.
 */
public class MediaController extends IjkBaseMediaController {

    public interface OnStartListener {
        void onStart();
    }

    public interface OnBoardChangeListener {
        void onPortrait();

        void onLandscape();
    }

    private IjkVideoView videoView;
    private OnStartListener onStartListener;
    private OnBoardChangeListener onBoardChangeListener;
    private final ImageButton play;

    public MediaController(Context context, boolean isLandscape) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller, this);
        play = (ImageButton) findViewById(R.id.mc_play);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        findViewById(R.id.mc_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBoardChangeListener != null) {
                    if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        onBoardChangeListener.onLandscape();
                    } else {
                        onBoardChangeListener.onPortrait();
                    }
                }
            }
        });
        hide();
    }

    public void setIjkVideoView(IjkVideoView videoView) {
        this.videoView = videoView;
    }

    /** Puts the bar over the bottom of the anchor. */
    @Override
    public void setAnchorView(View view) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ((ViewGroup) view).addView(this);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public void setOnBoardChangeListener(OnBoardChangeListener onBoardChangeListener) {
        this.onBoardChangeListener = onBoardChangeListener;
    }

    public void doPauseResume() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
            if (onStartListener != null) {
                onStartListener.onStart();
            }
        }
        play.setImageResource(videoView.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        show();
    }
}
