/*
 * Minor-mode screen that shows an info feed only during allowed hours and a rest page otherwise.
 * updateUiByTime runs once in onCreate and then on every tick from TimeChangedManager. It adds the
 * SmartInfoFragment for hours 7 through 21, removes it outside that range, and tracks it in
 * infoFragment so each change happens only once. Tapping the title opens the quit-minor-mode
 * screen and closes this one. onSaveInstanceState blanks saved fragment state, so a recreated
 * activity rebuilds the feed from the current time.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.TimeChangedManager;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.ErrorStateBinding;
import com.smart.app.jijia.xin.RewardShortVideo.minors.QuitMinorsModeActivity;
import com.smart.app.jijia.xin.RewardShortVideo.ui.OnCustomClickListener;
import com.smart.app.jijia.xin.RewardShortVideo.ui.main.SmartInfoFragment;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.system.commonlib.DensityUtils;

import java.util.Calendar;

/**
 * 未成年模式
 */
public class MinorModeActivity extends BaseActivity {
    private ErrorStateBinding binding;
    /**
     * Kept so that the same listener instance can be removed in onDestroy.
     */
    private TimeChangedManager.OnTimeChangedListener timeChangedListener;
    /**
     * Non-null exactly while the feed fragment has been added and not yet removed.
     */
    private SmartInfoFragment infoFragment;

    private void updateUiByTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.now());
        // TimeUtils.now() is the normal clock; when DebugLogUtil.isDebug() is true, the device
        // clock replaces it.
        if(DebugLogUtil.isDebug()) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        DebugLogUtil.debugFormat(logTag, "updateMinorModeUiByTime hourOfDay[%d]", hourOfDay);
        // The allowed window is hours 7 to 21 inclusive. 06:59 gives hour 6 and shows the rest
        // page, 21:59 gives 21 and shows the feed, and 22:00 shows the rest page.
        if(hourOfDay > 6 && hourOfDay < 22) {
            if(infoFragment == null){
                infoFragment = SmartInfoFragment.newInstance("f8f9029ed3ee8a80d9f1f32daf44d1e3");
                // commitAllowingStateLoss lets this run from a time tick even after state has been
                // saved, without throwing.
                getSupportFragmentManager().beginTransaction().replace(binding.contentContainer.getId(), infoFragment, "MINORS").commitAllowingStateLoss();
            }
            binding.errorView.setGone();
        } else {
            binding.errorView.showLoadErrorPage("休息的时间到了!", R.drawable.ic_minor_relax_time_hint, null);
            if(infoFragment != null){
                // Removing and nulling means the next allowed hour creates a fresh fragment.
                getSupportFragmentManager().beginTransaction().remove(infoFragment).commitAllowingStateLoss();
                infoFragment = null;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar immersionBar = ImmersionBar.with(getActivity());
        immersionBar.Z(0xFFF2F2F2);
        immersionBar.a0(true);
        immersionBar.J(-1);
        immersionBar.A();

        binding = ErrorStateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        DensityUtils.setGradientDrawable(binding.titleText, Integer.MAX_VALUE, 0xFFE6E6E6, 0xFFFFFFFF, 0xFFFFFFFF);
        binding.titleText.setOnClickListener(new OnCustomClickListener() {
            @Override
            public void onCustomClick(View v) {
                // The quit screen starts first, then the click is reported and this screen closes.
                QuitMinorsModeActivity.start(getActivity());
                StatsUtils.reportMinorsModeBtnClick("quit_minors_mode");
                finish();
            }
        });

        updateUiByTime();

        // Registered after the first update and removed in onDestroy, so ticks stop reaching this
        // activity once it is destroyed.
        TimeChangedManager.getInstance().addListener(timeChangedListener = new TimeChangedManager.OnTimeChangedListener() {
            @Override
            public void onTimeTick() {
                updateUiByTime();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TimeChangedManager.getInstance().removeListener(timeChangedListener);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MinorModeActivity.class);
        activity.startActivity(intent);
        // No transition animation when the screen opens.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values under the saved fragment state keys stop fragments from being restored on
        // recreation, which keeps the fragment manager in step with infoFragment, since that field
        // starts null.
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
    }
}
