/*
 * Builds a WebView in code and gives it the course's about HTML through WebViewUtils with mini
 * mode on and new windows off, then returns that WebView as the fragment's whole view.
 */
package com.belriro.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belriro.entity.SchoolCourse;
import com.belriro.exam.BaseFragment;
import com.belriro.util.WebViewUtils;

/**
 * The 简介 tab of a course: its about HTML.
 */
public class SchoolDescFragment extends BaseFragment {

    public static Fragment newInstance(SchoolCourse course) {
        SchoolDescFragment fragment = new SchoolDescFragment();
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        SchoolCourse course = getArguments().getParcelable("course");
        // A null about becomes an empty string, so WebViewUtils always receives text.
        WebViewUtils webViewUtils = new WebViewUtils(getActivity(), web, course.getAbout() == null ? "" : course.getAbout(), 1);
        webViewUtils.setIsMini(true);
        webViewUtils.setCanNewWindow(false);
        webViewUtils.load();
        return web;
    }
}
