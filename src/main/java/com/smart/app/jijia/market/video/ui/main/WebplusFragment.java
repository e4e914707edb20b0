/*
 * Shows a web page through the library's AdWebView for the position id and URL given to
 * newInstance. Pause, resume and visibility changes are forwarded to that web view. Back presses
 * step back through the page history before the host handles them.
 */
package com.smart.app.jijia.market.video.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.smart.app.jijia.market.video.ui.BaseFragment;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.system.webview.view.AdWebView;

public class WebplusFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private AdWebView webView;

    public static WebplusFragment newInstance(String posId,String url) {
        WebplusFragment fragment = new WebplusFragment();
        Bundle args = new Bundle();
        args.putString("posId",posId);
        args.putString("url",url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false without consulting the base class when there is no history to go back to.
        if(webView != null && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Built once and kept; getArguments() is used without a null check, so the fragment
            // expects to be created through newInstance.
            rootView = inflater.inflate(R.layout.fragment_webplus, container, false);
            String posId = getArguments().getString("posId");
            String url = getArguments().getString("url");
            webView = rootView.findViewById(com.smart.system.infostream.R.id.webview);
            webView.init(getActivity(),posId,"lookworldshortvideo_tab_webview",15);
            webView.loadUrl(url);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The web view is detached from its parent before its history and child views are cleared
        // and it is destroyed; super.onDestroy runs last.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes drive the web view's own onPause and onResume apart from the fragment
        // lifecycle, so a hidden tab's page is paused even while the fragment is resumed.
        if (webView != null) {
            if (isVisibleToUser) {
                webView.onResume();
            } else {
                webView.onPause();
            }
        }
    }
}
