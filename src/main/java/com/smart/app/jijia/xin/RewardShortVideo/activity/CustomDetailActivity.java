/*
 * Detail page that extends the info-stream library's detail activity with its own layout. It
 * reports touches, back, hide, pause, resume, stop and destroy to a DetailActivityHelper for
 * analytics. onCreate passes contentContainer to the helper after super.onCreate, so the
 * overridden setContentView() must already have set it by then. The back button finishes the page,
 * and the more button opens the font scale dialog.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DetailActivityHelper;
import com.smart.app.jijia.xin.RewardShortVideo.utils.StatusBarHelper;
import com.smart.system.infostream.widget.SwipeBackLayout;

public class CustomDetailActivity extends com.smart.system.infostream.activity.CustomDetailActivity implements FontScaleSetting.OnFontScaleChangedListener {
	private FrameLayout contentContainer;
	private DetailActivityHelper analysisHelper = new DetailActivityHelper("CustomDetailActivity");

	@Override
	protected void addCustomContentView(View contentView) {
		// The content fills the whole container in both directions.
		contentContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is reported before normal dispatch, whether or not a child consumes it.
		analysisHelper.onActivityTouch(ev);

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		// Hide is reported on every finish, including the one from the back button in onClick.
		analysisHelper.onHide();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Reported before super.onBackPressed, which may go on to call finish and report a hide as
		// well.
		analysisHelper.onBackground();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, so both it and the checks below run for the same
		// view.
		super.onClick(v);

		if(R.id.btn_back == v.getId()) {
			finish();
		} else if(R.id.btn_more == v.getId()) {
			FontScaleSetting.showFontScaleDialog(this, "browser", this);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 when the launcher gave no "task_type" extra.
		int taskType = intent.getIntExtra("task_type", -1);
		analysisHelper.attach(this, contentContainer, "custom_detail", taskType);
		this.analysisHelper.setFontScaleListener(this);
	}

	@Override
	public void onFontScaleChanged(float newFontScale) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.analysisHelper.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		analysisHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		analysisHelper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		analysisHelper.onStop();
	}

	@Override
	protected void setContentView() {
		StatusBarHelper.setStatusBar(this, 0xffffffff, 0xffffffff, true);

		setContentView(R.layout.activity_custom_info_detail);

		SwipeBackLayout swipeBackLayout = findViewById(R.id.swipe_back_layout);
		// Swipe-back is turned off on API 26 only.
		if(Build.VERSION.SDK_INT == 26) {
			swipeBackLayout.setSwipeEnable(false);
		}

		this.contentContainer = findViewById(R.id.content_container);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
}
