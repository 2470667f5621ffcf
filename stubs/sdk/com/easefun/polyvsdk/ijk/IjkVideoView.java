/*
 * Stand-in for the Polyv video SDK's player view (not rebuilt; nothing is decoded). setVid takes a
 * downloaded copy when IjkUtil finds a valid one, else the video server's address, and reports
 * the player prepared; the player keeps its play state and position by the clock.
 */
package com.easefun.polyvsdk.ijk;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Unlike the SDK's view, which decodes and draws the video, this stub shows only a black
 * background, and onPrepared is posted right after setVid with nothing loaded.
 */
public class IjkVideoView extends FrameLayout {

    private IjkBaseMediaController controller;
    private OnPreparedListener preparedListener;
    private Player player;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }

    /** How the picture fills the view; the stand-in shows none. */
    public void setVideoLayout(int layout) {
    }

    public void setMediaController(IjkBaseMediaController controller) {
        this.controller = controller;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setVid(String vid, int bitRate) {
        Uri uri;
        File mp4;
        if (IjkUtil.validateM3U8Video(vid, bitRate, "", vid, "") == 1) {
            uri = IjkUtil.getLocalM3U8Uri(vid, bitRate);
        } else if ((mp4 = IjkUtil.validateMP4Video(vid, bitRate)) != null) {
            uri = IjkUtil.getLocalMP4Uri(mp4);
        } else {
            uri = Uri.parse(PolyvSDKClient.getInstance().getVideoServer() + vid + "_" + bitRate + ".mp4");
        }
        if (player != null) {
            player.release();
        }
        player = new Player(uri);
        player.start();
        post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
            }
        });
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            controller.show();
        }
        return true;
    }

    private static class Player implements IMediaPlayer {
        final Uri uri;
        long position;
        long startedAt = -1;
        boolean released;

        Player(Uri uri) {
            this.uri = uri;
        }

        public void start() {
            if (!released && startedAt < 0) {
                startedAt = SystemClock.uptimeMillis();
            }
        }

        public void pause() {
            position = getCurrentPosition();
            startedAt = -1;
        }

        public boolean isPlaying() {
            return startedAt >= 0;
        }

        public long getCurrentPosition() {
            // Position here is only the time elapsed since start, with no media length behind it,
            // so unlike a real player it keeps growing past any end.
            return startedAt < 0 ? position : position + SystemClock.uptimeMillis() - startedAt;
        }

        public void release() {
            pause();
            released = true;
        }
    }
}
