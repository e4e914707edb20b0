/*
 * Shows the earnings tab: the user's nickname, avatar, coin total, money balance and rate message,
 * plus four task cards (sign-in, three meals, watch video, box), each driven by its own presenter.
 * Data arrives two ways and both end in fillUserInfo and fillTaskView. The first is change
 * listeners registered with the user and task managers in onViewCreated. The second is one-shot
 * callbacks requested in onResume and setUserVisibleHint while the tab is visible. Taps go through
 * onClick to settings, login, or browser pages whose URLs carry the login token, and opening the
 * withdraw page arms a forced user-info refresh for the next onResume.
 */
package com.smart.app.jijia.market.video.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.smart.app.jijia.market.video.DataCallback;
import com.smart.app.jijia.market.video.DebugLogUtil;
import com.smart.app.jijia.market.video.MyApplication;
import com.smart.app.jijia.market.video.activity.BrowserActivity;
import com.smart.app.jijia.market.video.activity.SettingActivity;
import com.smart.app.jijia.market.video.entity.TaskInfo;
import com.smart.app.jijia.market.video.entity.UserInfo;
import com.smart.app.jijia.market.video.ui.BaseFragment;
import com.smart.app.jijia.market.video.ui.LoginHelper;
import com.smart.app.jijia.market.video.ui.account.TaskInfoManager;
import com.smart.app.jijia.market.video.ui.account.TokenManager;
import com.smart.app.jijia.market.video.ui.account.UserInfoManager;
import com.smart.app.jijia.market.video.ui.task.BoxPresenter;
import com.smart.app.jijia.market.video.ui.task.SignInTaskPresenter;
import com.smart.app.jijia.market.video.ui.task.ThreeMealsTaskPresenter;
import com.smart.app.jijia.market.video.ui.task.WatchVideoTaskPresenter;
import com.smart.app.jijia.market.video.utils.CommonUtil;
import com.smart.app.jijia.market.video.utils.TimeUtil;
import com.smart.app.jijia.market.video.widget.BoxView;
import com.smart.app.jijia.market.video.widget.TaskView;
import com.smart.app.jijia.xin.RewardShortVideo.R;

import java.util.Locale;

/**
 * 赚钱
 */
public class RewardFragment extends BaseFragment implements View.OnClickListener {
    static String logTag = "RewardFragment";
    private View rootView;
    private ImageView avatarView;
    private TextView nickView;
    private TextView coinsView;
    private TextView rateMsgView;
    private TextView moneyView;
    private TextView withdrawView;

    private SignInTaskPresenter signInPresenter;
    private ThreeMealsTaskPresenter threeMealsPresenter;
    private WatchVideoTaskPresenter watchVideoPresenter;
    private BoxPresenter boxPresenter;
    /**
     * Set when the withdraw page is opened; onResume consumes it to force one fresh user-info
     * fetch and then clears it.
     */
    private boolean forceRefreshWhenResume;

    /**
     * Hands each part of taskInfo to its matching presenter; a null taskInfo pushes null into all
     * four, so every card resets together. The presenters are created in onCreateView, so this
     * expects the view to have been built first.
     */
    private void fillTaskView(@Nullable TaskInfo taskInfo) {
        DebugLogUtil.log(logTag, "fillTaskView " + taskInfo);
        if (taskInfo != null) {
            signInPresenter.setData(taskInfo.signIn);
            threeMealsPresenter.setData(taskInfo.threeMeals);
            watchVideoPresenter.setData(taskInfo.watchVideo);
            boxPresenter.setData(taskInfo.box);
        } else {
            signInPresenter.setData(null);
            threeMealsPresenter.setData(null);
            watchVideoPresenter.setData(null);
            boxPresenter.setData(null);
        }
    }

    /**
     * A non-null user shows the withdraw button and fills every field; null hides withdraw and
     * resets the header to the login prompt, the default avatar and zero balances.
     */
    private void fillUserInfo(@Nullable UserInfo userInfo) {
        DebugLogUtil.log(logTag, "fillUserInfo " + userInfo);
        if (userInfo != null) {
            withdrawView.setVisibility(View.VISIBLE);
            nickView.setText(userInfo.nickName);
            Glide.with(MyApplication.getContext()).load(userInfo.avatarUrl).into(avatarView);
            // Money is held as an int and converted by CommonUtil.convertMoney before formatting
            // with two decimals; if the converted value were 1.5 the text would read 1.50.
            moneyView.setText(String.format(Locale.getDefault(), "%.2f", CommonUtil.convertMoney(userInfo.money)));
            coinsView.setText(String.valueOf(userInfo.totalCoins));
            rateMsgView.setText(userInfo.rateMsg);
        } else {
            withdrawView.setVisibility(View.GONE);
            nickView.setText("点击登录, 赚取更多金币");
            avatarView.setImageResource(R.drawable.default_touxiang);
            moneyView.setText("0");
            coinsView.setText("0");
        }
    }

    /**
     * Targets of the manager change listeners declared near onViewCreated; they only forward to
     * the fill methods.
     */
    private void onUserInfoChanged(UserInfo userInfo) {
        fillUserInfo(userInfo);
    }

    private void onTaskInfoChanged(TaskInfo taskInfo) {
        fillTaskView(taskInfo);
    }

    public static RewardFragment newInstance() {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the withdraw URL from the cached user info, not a fresh fetch; the query takes the
     * current time, the money value and the login token, in that format order. With no cached user
     * info it calls clearUserInfo and shows a failure toast instead of opening the page.
     */
    private void openWithdrawPage() {
        UserInfo userInfo = TokenManager.getUserManager().getUserInfo();
        if (userInfo != null) {
            int money = userInfo.money;
            String token = TokenManager.getLoginManager().getToken();
            String url = String.format(Locale.getDefault(), "https://d.example/nav/pages/zkzzd/transfer.html?t=%d#/?ta=%d&token=%s", TimeUtil.currentTime(), money, token);
            BrowserActivity.start(getActivity(), url);
            DebugLogUtil.log(logTag, "onClickTiXian");
            // The balance may change in the browser, so the next onResume refreshes user info.
            forceRefreshWhenResume = true;
        } else {
            clearUserInfo();
            Toast.makeText(MyApplication.getContext(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes a null callback to requestUserInfo, so nothing in this method handles the reply
     * directly.
     */
    private void clearUserInfo() {
        TokenManager.getUserManager().requestUserInfo(null);
    }

    /**
     * @param type 0: 我的金币页面, 1:我的金钱页面
     */
    private void openIncomePage(int type) {
        // Login is checked before cached user info is required. The type argument goes into the
        // URL unchanged, so openIncomePage(0) and openIncomePage(1) open the same page and differ
        // only in that parameter.
        if (!TokenManager.getLoginManager().isLoggedIn()) {
            Toast.makeText(MyApplication.getContext(), "先登录后才可以赚金币", Toast.LENGTH_SHORT).show();
            return;
        }

        UserInfo userInfo = TokenManager.getUserManager().getUserInfo();
        if (userInfo != null) {
            String token = TokenManager.getLoginManager().getToken();
            // Format order is timestamp, totalCoins, type, money, cumulativeMoney, token; for
            // example, type 1 with 300 total coins puts 1 in the id slot and 300 in the coins
            // slot.
            String url = String.format(Locale.getDefault(), "https://d.example/nav/pages/zkzzd/earnings.html?t=%d#/?cs=%d&id=%d&es=%d&tes=%d&token=%s",
                    TimeUtil.currentTime(), userInfo.totalCoins, type, userInfo.money, userInfo.cumulativeMoney, token);
            DebugLogUtil.log(logTag, "startIncomeActivity type:" + type);
            BrowserActivity.start(getActivity(), url);
        } else {
            clearUserInfo();
            Toast.makeText(MyApplication.getContext(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        // View ids are compared first; the nickname and avatar are matched by reference against
        // the fields that hold them.
        if (v.getId() == R.id.ivSetting) { // 点击设置
            SettingActivity.start(getActivity());
        } else if (v.getId() == R.id.tvTiXian) { // 点击提现
            openWithdrawPage();
        } else if (v.getId() == R.id.vgMyJinbi) { // 点击 我的金币
            openIncomePage(0);
        } else if (v.getId() == R.id.vgMyMoney) { // 点击 我的金钱
            openIncomePage(1);
        } else if (v == nickView || v == avatarView) { // 点击 头像
            // With no token, login starts with the source tag click_avatar. With a token but no
            // cached user info, user info is requested again and a warning is shown. When both
            // exist the tap does nothing.
            if (TokenManager.getLoginManager().getToken() == null) {
                LoginHelper.login(getActivity(), "click_avatar");
            } else {
                UserInfo userInfo = TokenManager.getUserManager().getUserInfo();
                if (userInfo == null) {
                    clearUserInfo();
                    Toast.makeText(MyApplication.getContext(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * One-shot callbacks handed to the managers on resume or when the tab becomes visible; they
     * feed the same fill methods the observers use.
     */
    private DataCallback<TaskInfo> taskInfoCallback = new DataCallback<TaskInfo>() {
        @Override
        public void onData(@Nullable TaskInfo data) {
            fillTaskView(data);
        }
    };
    private DataCallback<UserInfo> userInfoCallback = new DataCallback<UserInfo>() {
        @Override
        public void onData(@Nullable UserInfo data) {
            fillUserInfo(data);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.log(logTag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once with no parent and reused when the view is recreated, so view lookups,
            // click wiring and presenter creation happen only on the first onCreateView.
            rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_reward, null, false);
            avatarView = rootView.findViewById(R.id.ivWechatAvatar);
            nickView = rootView.findViewById(R.id.tvNick);
            coinsView = rootView.findViewById(R.id.tvMyJinbi);
            moneyView = rootView.findViewById(R.id.tvMyMoney);
            withdrawView = rootView.findViewById(R.id.tvTiXian);
            rateMsgView = rootView.findViewById(R.id.tvRateMsg);

            rootView.findViewById(R.id.ivSetting).setOnClickListener(this);
            // 我的金币栏
            rootView.findViewById(R.id.vgMyJinbi).setOnClickListener(this);
            // 我的金钱栏
            rootView.findViewById(R.id.vgMyMoney).setOnClickListener(this);
            withdrawView.setOnClickListener(this); // 点击提现
            nickView.setOnClickListener(this); // 点击昵称
            avatarView.setOnClickListener(this); // 点击头像


            TaskView signInView = rootView.findViewById(R.id.signIn);
            TaskView watchVideoView = rootView.findViewById(R.id.watchVideo);
            TaskView threeMealsView = rootView.findViewById(R.id.threeMeals);
            BoxView boxView = rootView.findViewById(R.id.boxView);

            // Each presenter gets the host activity and its own card view; fillTaskView later
            // feeds them data.
            signInPresenter = new SignInTaskPresenter(getActivity(), signInView);
            watchVideoPresenter = new WatchVideoTaskPresenter(getActivity(), watchVideoView);
            threeMealsPresenter = new ThreeMealsTaskPresenter(getActivity(), threeMealsView);
            boxPresenter = new BoxPresenter(getActivity(), boxView);
        }
        DebugLogUtil.log(logTag, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.log(logTag, "onDestroy ");
        // Unregisters the observers added in onViewCreated so the managers stop calling into this
        // fragment's views.
        TokenManager.getUserManager().removeListener(userInfoObserver);
        TokenManager.getTaskManager().removeListener(taskInfoObserver);

        signInPresenter.destroy();
        watchVideoPresenter.destroy();
        threeMealsPresenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.log(logTag, "onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLogUtil.log(logTag, "onResume mForceRefreshUserInfoWhenResume:" + forceRefreshWhenResume + ", mIsVisibleToUser:" + visibleToUser);
        // The forced refresh is checked before visibility, so returning from the withdraw page
        // refreshes user info even when the tab is not marked visible. The flag is cleared after
        // the request, so it fires once per withdraw visit.
        if (forceRefreshWhenResume) {
            TokenManager.getUserManager().refreshUserInfo(false, true, userInfoCallback);
            forceRefreshWhenResume = false;
        }

        // While visible, task and user info are requested on every resume; setUserVisibleHint
        // covers the tab becoming visible while the fragment is already resumed.
        if (visibleToUser) {
            TokenManager.getTaskManager().requestTaskInfo(taskInfoCallback);
            TokenManager.getUserManager().requestUserInfo(userInfoCallback);
        }
    }

    /**
     * Long-lived listeners, registered in onViewCreated and removed in onDestroy, that route
     * manager change notifications to the fill methods.
     */
    private UserInfoManager.OnUserInfoChangedListener userInfoObserver = (data) -> onUserInfoChanged(data);
    private TaskInfoManager.OnTaskInfoChangedListener taskInfoObserver = (data) -> onTaskInfoChanged(data);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TokenManager.getUserManager().addListener(userInfoObserver);
        TokenManager.getTaskManager().addListener(taskInfoObserver);

        DebugLogUtil.log(logTag, "onViewCreated");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLogUtil.log(logTag, "setUserVisibleHint " + isVisibleToUser + ", mIsResume:" + resumed + ", isAdded:" + isAdded());
        // All three conditions must hold because the hint can arrive before the fragment is added
        // or resumed; in that case onResume makes the requests once it runs.
        if (isVisibleToUser && resumed && isAdded()) {
            TokenManager.getTaskManager().requestTaskInfo(taskInfoCallback);
            TokenManager.getUserManager().requestUserInfo(userInfoCallback);
        }
    }

}
