package com.belriro.exam;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the tab fragments: requests and the loading dialog go through the host BaseActivity.
 */
public class BaseFragment extends Fragment {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public void executeRequest(Request<?> request) {
        ((BaseActivity) getActivity()).executeRequest(request);
    }

    public void showLoading(Context ctx) {
        ((BaseActivity) getActivity()).showLoading(ctx);
    }

    public void hideLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideLoading();
        }
    }
}
