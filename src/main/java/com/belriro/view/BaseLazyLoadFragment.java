package com.belriro.view;

import com.belriro.exam.BaseFragment;

/**
 * A page fragment that loads when it first becomes visible to the user (setUserVisibleHint).
 */
public abstract class BaseLazyLoadFragment extends BaseFragment {

    /** Starts as the Fragment's own hint does: a page outside a pager shows when it is added. */
    protected boolean isVisible = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        } else {
            onInvisible();
        }
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
