/*
 * Shows a web page in the library's AdWebView, with the position id and URL taken from the
 * arguments. The view is inflated, initialised and loaded once, on the first onCreateView, and
 * reused afterwards. Both visibility changes and the fragment's pause and resume are forwarded to
 * the web view. Back steps through the web history while there is any, and onDestroy detaches the
 * web view, clears it and destroys it.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.smart.app.jijia.xin.RewardShortVideo.ui.BaseFragment;
import com.smart.system.webview.R;
import com.smart.system.webview.view.AdWebView;

public class WebplusFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_POS_ID = "posId";
    private static final String ARG_URL = "url";

    private View mRootView;

    private AdWebView mWebView;

    /**
     * onCreateView reads both values through getArguments() with no null check, so instances must
     * be created through this factory.
     */
    public static WebplusFragment newInstance(String posId, String url) {
        WebplusFragment fragment = new WebplusFragment();
        Bundle args = new Bundle();
        args.putString(ARG_POS_ID, posId);
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false once the history has no earlier page, leaving the back key to the caller.
        if(mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_webplus, container, false);
            String posId = getArguments().getString(ARG_POS_ID);
            String url = getArguments().getString(ARG_URL);

            mWebView = mRootView.findViewById(R.id.webview);
            // Initialised with the activity, posId, a fixed tag string and 15 before the first
            // load; this runs only once because of the guard above.
            mWebView.init(getActivity(), posId, "lookworldshortvideo_tab_webview", 15);
            mWebView.loadUrl(url);
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        if(mWebView != null){
            // The web view is removed from its parent and its history and child views are cleared
            // before destroy, all ahead of super.onDestroy.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(mWebView);
            }
            mWebView.clearHistory();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(mWebView != null) {
            // Visible resumes the web view and hidden pauses it; onResume below resumes it
            // regardless of visibility, so the most recent of these calls decides its state.
            if (isVisibleToUser) {
                mWebView.onResume();
            } else {
                mWebView.onPause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mWebView != null){
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mWebView != null){
            mWebView.onResume();
        }
    }

    @Override
    public void onClick(View view) {
    }
}
