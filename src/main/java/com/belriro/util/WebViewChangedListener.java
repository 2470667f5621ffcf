package com.belriro.util;

/**
 * What a WebViewUtils page reports while it loads.
 */
public interface WebViewChangedListener {
    void onError();

    void onStarted();

    void onProgressFinished(String url);

    void onOverideUrlLoading(String url);

    void setCommentNum(String commentNum);

    void onProgressChanged(int newProgress);
}
