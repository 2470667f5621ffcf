package com.belriro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows an HTML fragment in a WebView, with the app's assets reachable as
 * file:///android_asset/, and reports the page's progress to a WebViewChangedListener. A page's
 * script may report a comment count through window.app.setCommentNum.
 */
public class WebViewUtils {

    private final WebView webView;
    private final String html;
    private boolean isMini = false;
    private boolean canNewWindow = true;
    private WebViewChangedListener listener;

    /** mode is the page's display mode: 1, the one the screens use, shows the page as it is. */
    public WebViewUtils(Context ctx, WebView webView, String html, int mode) {
        this.webView = webView;
        this.html = html;
    }

    /** A mini page is a bare fragment: it gets a viewport and pictures fitted to the width. */
    public void setIsMini(boolean isMini) {
        this.isMini = isMini;
    }

    public void setCanNewWindow(boolean canNewWindow) {
        this.canNewWindow = canNewWindow;
    }

    public void setChangedListener(WebViewChangedListener listener) {
        this.listener = listener;
    }

    public void load() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportMultipleWindows(canNewWindow);
        webView.addJavascriptInterface(this, "app");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onProgressFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onOverideUrlLoading(url);
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }
        });
        String page = isMini
                ? "<meta name=\"viewport\" content=\"width=device-width\"><style>img{max-width:100%;height:auto}</style>" + html
                : html;
        webView.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "utf-8", null);
    }

    @JavascriptInterface
    public void setCommentNum(String commentNum) {
        if (listener != null) {
            listener.setCommentNum(commentNum);
        }
    }
}
