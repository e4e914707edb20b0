/*
 * Shows the reward screen: the user's profile, coin, money and coupon totals, and a list of task
 * cards, each driven by its own presenter. Views and presenters are built once in onCreateView and
 * kept with the cached root view. Listeners are registered on the user-info and task-info models
 * in onViewCreated and removed in onDestroy, and every model change reaches the views through
 * fillUserInfo or fillTaskView. Login, task and user data are loaded once the fragment is both
 * resumed and visible, by whichever of onResume or setUserVisibleHint sees both conditions true.
 * Taps on the balance areas and the withdraw button check login state first, then open an in-app
 * browser page whose URL carries the user's balances, token and device details.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.RewardNewsActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.SettingActivity;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskEnum;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.ui.BaseFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.WxLoginHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.TaskInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.UserInfoModel;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.SimpleDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.BoxTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.HoriVCountPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.HoriVTimePresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.NewsCountPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.NewsTimePresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.SignInTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.ThreeMealsTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.VertVCountTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.VerticalVideoTimePresenter;
import com.smart.app.jijia.xin.RewardShortVideo.ui.task.WatchVideoTaskPresenter;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TimeUtils;
import com.smart.app.jijia.xin.RewardShortVideo.widget.BoxView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.TaskView;
import com.smart.app.jijia.xin.RewardShortVideo.widget.WatchTaskView;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.infostream.SmartInfoStream;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as its own click listener; onClick dispatches by view id, or by identity for the avatar
 * and nickname views.
 */
public class RewardFragment extends BaseFragment implements View.OnClickListener {
    static String           TAG                         = "RewardFragment";
    private        TextView mTvNick;
    private        TextView mTvMyMoney;
    private        TextView mTvCashCoupon;
    private        TextView mTvMyJinbi;
    private        TextView mTvTiXian;
    private        TextView tvRateMsg;
    private        ImageView mIvWechatAvatar;

    private TaskView          mTaskViewSignIn;
    private TaskView          mTaskViewThreeMeals;
    private TaskView          mTaskViewWatchVideo;

    private WatchTaskView     mWatchTaskViewNewsCount;
    private WatchTaskView     mWatchTaskViewNewsTime;
    private WatchTaskView     mWatchTaskViewVertVideoCount;
    private WatchTaskView     mWatchTaskViewVertVideoTime;
    private WatchTaskView     mWatchTaskViewHoriVideoCount;
    private WatchTaskView     mWatchTaskViewHoriVideoTime;

    private BoxTaskPresenter        mTreasureBoxTaskPresenter;

    private SignInTaskPresenter     mSignInTaskPresenter;
    private WatchVideoTaskPresenter mWatchVideoTaskPresenter;
    private ThreeMealsTaskPresenter mThreeMealsTaskPresenter;

    private HoriVCountPresenter  mHoriVCountPresenter;
    private HoriVTimePresenter   mHoriVTimePresenter;
    private NewsCountPresenter mNewsCountPresenter;
    private NewsTimePresenter  mNewsTimePresenter;
    private VertVCountTaskPresenter mVertVCountPresenter;
    private VerticalVideoTimePresenter mVertVTimePresenter;

    /**
     * Cached root view; onCreateView reuses it, so the view lookups and presenter construction
     * happen only once per fragment instance.
     */
    private View     mRootView;
    private ScrollView mScrollView;
    /**
     * Header above the six watch tasks; fillTaskView and hideViewsWhenAuditMode set its
     * visibility, and jumpVgTaskCountTag scrolls to it.
     */
    private View     mVgTaskCountTag;
    /**
     * Set after the withdraw page opens, so the next onResume forces one user-info reload;
     * onResume clears it again.
     */
    private boolean mForceRefreshUserInfoWhenResume;

    /**
     * Partial updates touch only their own fields, while onUserInfoChanged rewrites the whole
     * header through fillUserInfo.
     */
    private UserInfoModel.OnUserInfoChangedListener mOnUserInfoChangedListener = new UserInfoModel.UserInfoChangedAdapter() {
        @Override
        public void onIncomeChanged(@NonNull IncomeInfo info) {
            DebugLogUtil.debug(TAG, "onIncomeInfoChanged " + info);
            // A null total leaves the displayed value as it is, so only fields present in the
            // update change on screen.
            if (info.totalCoins != null) {
                mTvMyJinbi.setText(String.valueOf(info.totalCoins));
            }
            if (info.totalCoupon != null) {
                mTvCashCoupon.setText(String.valueOf(info.totalCoupon));
            }
        }

        @Override
        public void onUserInfoUpdated(@NonNull UserInfo info) {
            // Only money is refreshed here; the fenToYuan result is formatted with two decimals in
            // the default locale, so 12.5 shows as 12.50, or as 12,50 in a locale that uses a
            // decimal comma.
            mTvMyMoney.setText(String.format(Locale.getDefault(), "%.2f", JsonUtils.fenToYuan(info.money)));
        }

        @Override
        public void onUserInfoChanged(@Nullable UserInfo userInfo) {
            fillUserInfo(userInfo);
        }
    };

    /**
     * Passes every task-info change, null included, to fillTaskView.
     */
    private TaskInfoModel.OnTaskInfoChangedListener mOnTaskInfoChangedListener = new TaskInfoModel.OnTaskInfoChangedListener() {
        @Override
        public void onTaskInfoChanged(@Nullable TaskInfo taskInfo) {
            DebugLogUtil.debug(TAG, "onTaskInfoChanged " + taskInfo);
            fillTaskView(taskInfo);
        }
    };

    /**
     * Binds every task presenter from one TaskInfo; each field may be null, and each presenter
     * receives only its own slice.
     */
    private void fillTaskView(@Nullable TaskInfo taskInfo) {
        DebugLogUtil.debug(TAG, "fillTaskView " + taskInfo);
        if (taskInfo != null) {
            mSignInTaskPresenter.bind(taskInfo.signIn);
            mThreeMealsTaskPresenter.bind(taskInfo.threeMeals);
            mWatchVideoTaskPresenter.bindTask(taskInfo.watchVideo);

            mHoriVCountPresenter.bindTask(taskInfo.horiVCount);
            mHoriVTimePresenter.bindTask(taskInfo.horiVTime);
            mNewsCountPresenter.bind(taskInfo.newsCount);
            mNewsTimePresenter.bind(taskInfo.newsTime);
            mVertVCountPresenter.setTask(taskInfo.vertVCount);
            mVertVTimePresenter.bindTask(taskInfo.vertVTime);
            mTreasureBoxTaskPresenter.setBox(taskInfo.box);

            // The header shows only outside audit mode and when at least one of the six watch
            // tasks exists; for example, with only newsTime set and audit mode off it is visible,
            // and with all six null it is hidden.
            if (!SmartInfoStream.isAppMarketAuditMode()
                    && ((taskInfo.horiVCount != null) || (taskInfo.horiVTime != null)
                    || (taskInfo.newsCount != null) || (taskInfo.newsTime != null)
                    || (taskInfo.vertVCount != null) || (taskInfo.vertVTime != null))
            ) {
                mVgTaskCountTag.setVisibility(View.VISIBLE);
            } else {
                mVgTaskCountTag.setVisibility(View.GONE);
            }
        } else {
            // Without task data the header is hidden and every presenter is cleared by binding
            // null.
            mVgTaskCountTag.setVisibility(View.GONE);
            mSignInTaskPresenter.bind(null);
            mThreeMealsTaskPresenter.bind(null);
            mWatchVideoTaskPresenter.bindTask(null);
            mHoriVCountPresenter.bindTask(null);
            mHoriVTimePresenter.bindTask(null);
            mNewsCountPresenter.bind(null);
            mNewsTimePresenter.bind(null);
            mVertVCountPresenter.setTask(null);
            mVertVTimePresenter.bindTask(null);
            mTreasureBoxTaskPresenter.setBox(null);
        }
    }

    public RewardFragment() {
    }

    /**
     * The arguments bundle is empty; nothing in this fragment reads from it.
     */
    public static RewardFragment newInstance() {
        RewardFragment fragment = new RewardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the profile header from the user info; a null user resets every field to its default.
     */
    private void fillUserInfo(@Nullable UserInfo userInfo) {
        DebugLogUtil.debug(TAG, "fillUserInfo " + userInfo);
        if (userInfo != null) {
            // A visitor value of 0 shows the nickname; any other value shows the login prompt text
            // instead.
            mTvNick.setText(userInfo.visitor == 0 ? userInfo.nickName : "登录立即提现");
            if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                // Loaded with the application context, so Glide ties the request to the
                // application rather than to this fragment's lifecycle.
                Glide.with(MyApplication.getInstance())
                        .load(userInfo.avatarUrl)
                        .into(mIvWechatAvatar);
            } else {
                mIvWechatAvatar.setImageResource(R.drawable.ic_avatar_default);
            }
            mTvMyMoney.setText(String.format(Locale.getDefault(), "%.2f", JsonUtils.fenToYuan(userInfo.money)));
            mTvMyJinbi.setText(String.valueOf(userInfo.totalCoins));
            mTvCashCoupon.setText(String.valueOf(userInfo.cashCoupon));
            UserInfo.NoteTxt noteTxt = userInfo.noteTxt;
            if (noteTxt != null) {
                // A link is built only when the url, text and clickable phrase are all non-empty
                // and the phrase occurs in the text; otherwise the plain text is shown, which may
                // itself be null or empty.
                if (!TextUtils.isEmpty(noteTxt.url) && !TextUtils.isEmpty(userInfo.noteTxt.text) && !TextUtils.isEmpty(userInfo.noteTxt.clickable)) {
                    // Example: text "see rules here" with clickable "rules" gives indexOf 4, so
                    // both spans cover characters 4 up to 9.
                    int indexOf = noteTxt.text.indexOf(noteTxt.clickable);
                    if (indexOf > -1) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(userInfo.noteTxt.text);
                        spannableStringBuilder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // Reads the url from the captured userInfo at click time, not when
                                // the span was built.
                                BrowserActivity.start(getActivity(), userInfo.noteTxt.url);
                            }
                        }, indexOf, indexOf + userInfo.noteTxt.clickable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Colours the clickable phrase white over the same range as the click
                        // span.
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), indexOf, indexOf + userInfo.noteTxt.clickable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tvRateMsg.setText(spannableStringBuilder);
                        // Without LinkMovementMethod the ClickableSpan would not receive taps on
                        // this TextView.
                        tvRateMsg.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        tvRateMsg.setText(userInfo.noteTxt.text);
                    }
                } else {
                    tvRateMsg.setText(userInfo.noteTxt.text);
                }
            } else {
                // With no note object the message line is cleared.
                tvRateMsg.setText(null);
            }
        } else {
            mTvNick.setText("登录立即提现");
            mIvWechatAvatar.setImageResource(R.drawable.ic_avatar_default);
            mTvMyMoney.setText("0");
            mTvMyJinbi.setText("0");
            mTvCashCoupon.setText("0");
            tvRateMsg.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_reward_setting) {
            SettingActivity.start(getActivity());
        } else if (v.getId() == R.id.tv_reward_tixian) {
            onClickTiXian();
        } else if (v.getId() == R.id.vg_my_jinbi) {
            startIncomeActivity(0);
        } else if (v.getId() == R.id.vg_my_money) {
            startIncomeActivity(1);
        } else if (v.getId() == R.id.vg_cash_coupon) {
            startIncomeActivity(2);
        } else if (v == mTvNick || v == mIvWechatAvatar) {
            if (!DataManager.getRewardModel().isLoggedIn()) {
                DataManager.getInstance().loadLoginInfo();
            } else if (!DataManager.getRewardModel().isWxLogin()) {
                DebugLogUtil.debug(TAG, "点击头像");
                WxLoginHelper.showLoginDialog(getActivity(), "click_avatar");
            } else if (DataManager.getUserInfoModel().getUserInfo() == null) {
                retryGetUserInfo();
                Toast.makeText(MyApplication.getInstance(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_cash_coupon_help) {
            // explains what cash coupons are for and offers a jump to the task list
            SimpleDialog.show(getActivity(), "提现券用于现金收益提现，不同提现金额需要消耗不同的提现券数量。每天都可以通过做任务领取大量提现券哦~", 1, "领取提现券", new SimpleDialog.Callback() {
                @Override
                public void get() {
                    // Scrolls to the task header, which happens only if the header is visible.
                    jumpVgTaskCountTag();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogUtil.debug(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip all lookups and presenter construction and return the same root.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getContext())
                    .inflate(R.layout.fragment_reward, null, false);

            View view = mRootView.findViewById(R.id.top);
            mIvWechatAvatar = view.findViewById(R.id.img_rave);
            mTvNick = view.findViewById(R.id.tv_nick);
            mTvMyJinbi = view.findViewById(R.id.tv_my_jinbi);
            mTvMyMoney = view.findViewById(R.id.tv_my_money);
            mTvTiXian = view.findViewById(R.id.tv_reward_tixian);
            tvRateMsg = view.findViewById(R.id.tv_rate_message);
            mTvCashCoupon = view.findViewById(R.id.tv_cash_coupon);
            view.findViewById(R.id.img_reward_setting).setOnClickListener(this);
            view.findViewById(R.id.vg_my_jinbi).setOnClickListener(this);
            view.findViewById(R.id.vg_my_money).setOnClickListener(this);
            view.findViewById(R.id.vg_cash_coupon).setOnClickListener(this);
            view.findViewById(R.id.iv_cash_coupon_help).setOnClickListener(this);
            mTvTiXian.setOnClickListener(this);
            mTvNick.setOnClickListener(this);
            mIvWechatAvatar.setOnClickListener(this);
            mScrollView = mRootView.findViewById(R.id.scrollView);
            // Styles the content container through CommonUtils with an 8dp value converted to
            // pixels and fixed colours.
            CommonUtils.setGradientDrawable(mScrollView.findViewById(R.id.vg_content), CommonUtils.dp2px(MyApplication.getInstance(), 8), 0xfff8f8f8, Color.TRANSPARENT, Color.WHITE);
            mVgTaskCountTag = mRootView.findViewById(R.id.vg_task_count_tag);
            mTaskViewSignIn = mRootView.findViewById(R.id.task_view_sign_in);
            mTaskViewWatchVideo = mRootView.findViewById(R.id.task_view_watch_video);
            mTaskViewThreeMeals = mRootView.findViewById(R.id.task_view_three_meals);

            mWatchTaskViewHoriVideoCount = mRootView.findViewById(R.id.task_view_horiontal_video_count);
            mWatchTaskViewHoriVideoTime = mRootView.findViewById(R.id.task_view_horiontal_video_time);
            mWatchTaskViewNewsCount = mRootView.findViewById(R.id.task_view_news_count);
            mWatchTaskViewNewsTime = mRootView.findViewById(R.id.task_view_news_time);
            mWatchTaskViewVertVideoCount = mRootView.findViewById(R.id.task_view_vertical_video_count);
            mWatchTaskViewVertVideoTime = mRootView.findViewById(R.id.task_view_vertical_video_time);

            BoxView boxView = mRootView.findViewById(R.id.box_view);
            // Each presenter gets the host activity and its own view; fillTaskView feeds it task
            // data afterwards.
            mTreasureBoxTaskPresenter = new BoxTaskPresenter(getActivity(), boxView);
            mSignInTaskPresenter = new SignInTaskPresenter(getActivity(), mTaskViewSignIn);
            mWatchVideoTaskPresenter = new WatchVideoTaskPresenter(getActivity(), mTaskViewWatchVideo);
            mThreeMealsTaskPresenter = new ThreeMealsTaskPresenter(getActivity(), mTaskViewThreeMeals);
            mHoriVCountPresenter = new HoriVCountPresenter(getActivity(), mWatchTaskViewHoriVideoCount);
            mHoriVTimePresenter = new HoriVTimePresenter(getActivity(), mWatchTaskViewHoriVideoTime);
            mNewsCountPresenter = new NewsCountPresenter(getActivity(), mWatchTaskViewNewsCount);
            mNewsTimePresenter = new NewsTimePresenter(getActivity(), mWatchTaskViewNewsTime);
            mVertVCountPresenter = new VertVCountTaskPresenter(getActivity(), mWatchTaskViewVertVideoCount);
            mVertVTimePresenter = new VerticalVideoTimePresenter(getActivity(), mWatchTaskViewVertVideoTime);
        }

        DebugLogUtil.debug(TAG, "onCreateView");
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogUtil.debug(TAG, "onDestroy ");

        // Pairs with the registration in onViewCreated, so the models stop calling into this
        // fragment.
        DataManager.getUserInfoModel().removeListener(mOnUserInfoChangedListener);
        DataManager.getTaskInfoModel().removeListener(mOnTaskInfoChangedListener);

        // Each presenter is stopped with its own method name, so a new presenter needs its own
        // line here.
        mSignInTaskPresenter.release();
        mWatchVideoTaskPresenter.pause();
        mThreeMealsTaskPresenter.cancelRefresh();
        mHoriVCountPresenter.unregister();
        mHoriVTimePresenter.unregister();
        mNewsCountPresenter.unregister();
        mNewsTimePresenter.unregister();
        mVertVCountPresenter.unregister();
        mVertVTimePresenter.unregisterCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.debug(TAG, "onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLogUtil.debug(TAG, "onResume mForceRefreshUserInfoWhenResume:" + mForceRefreshUserInfoWhenResume + ", mIsVisibleToUser:" + mIsVisibleToUser);
        // One-time forced reload after returning from the withdraw page; it runs whether or not
        // the fragment is visible.
        if (mForceRefreshUserInfoWhenResume) {
            DataManager.getUserInfoModel().loadUserInfo(false, true, null);
            mForceRefreshUserInfoWhenResume = false;
        }
        // mIsVisibleToUser is inherited; when the fragment resumes while already visible this path
        // loads the data, otherwise setUserVisibleHint does it once visibility arrives.
        if (mIsVisibleToUser) {
            if (!DataManager.getRewardModel().isLoggedIn()) {
                DataManager.getInstance().loadLoginInfo();
            }
            // Null callbacks are passed, so updating the view is left to the registered model
            // listeners.
            DataManager.getTaskInfoModel().loadTaskInfo(false, null);
            DataManager.getUserInfoModel().loadUserInfo(false, false, null);
            // Hides the watch-task views again on each load while audit mode is on.
            hideViewsWhenAuditMode();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added for each created view and removed in onDestroy.
        DataManager.getUserInfoModel().addListener(mOnUserInfoChangedListener);
        DataManager.getTaskInfoModel().addListener(mOnTaskInfoChangedListener);
        DebugLogUtil.debug(TAG, "onViewCreated");
    }

    @Nullable
    public Rect prepareShowGuideTask(@Nullable TaskEnum taskEnum) {
        View task = null;
        if (taskEnum == TaskEnum.signIn) {
            task = mTaskViewSignIn;
        } else if (taskEnum == TaskEnum.threeMeals) {
            task = mTaskViewThreeMeals;
        }
        Rect rect = null;
        if (task != null) {
            // Scrolling to the top first makes the measured screen position independent of where
            // the user had scrolled.
            mScrollView.setScrollY(0);
            final int[] location = new int[2];
            task.getLocationOnScreen(location);
            final int x = location[0];
            final int y = location[1];
            // Example: location (24, 300) and a 1000 by 150 card give Rect(24, 300, 1024, 450).
            rect = new Rect(x, y, x + task.getWidth(), y + task.getHeight());
        }
        return rect;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DebugLogUtil.debug(TAG, "setUserVisibleHint " + isVisibleToUser + ", mIsResume:" + mIsResume + ", isAdded:" + isAdded());
        // Runs only when visible, resumed (the inherited mIsResume) and attached, covering the
        // case where visibility arrives after onResume.
        if (isVisibleToUser && mIsResume && isAdded()) {
            if (!DataManager.getRewardModel().isLoggedIn()) {
                DataManager.getInstance().loadLoginInfo();
            }
            DataManager.getTaskInfoModel().loadTaskInfo(false, null);
            DataManager.getUserInfoModel().loadUserInfo(false, false, null);
            hideViewsWhenAuditMode();
        }
    }

    /**
     * Only hides views; nothing in this method makes them visible again when audit mode is off.
     */
    private void hideViewsWhenAuditMode() {
        if (SmartInfoStream.isAppMarketAuditMode()) {
            mWatchTaskViewHoriVideoCount.setVisibility(View.GONE);
            mWatchTaskViewHoriVideoTime.setVisibility(View.GONE);
            mWatchTaskViewNewsCount.setVisibility(View.GONE);
            mWatchTaskViewNewsTime.setVisibility(View.GONE);
            mWatchTaskViewVertVideoCount.setVisibility(View.GONE);
            mWatchTaskViewVertVideoTime.setVisibility(View.GONE);
            mTaskViewWatchVideo.setVisibility(View.GONE);
            mVgTaskCountTag.setVisibility(View.GONE);
        }
    }

    /**
     * Withdraw flow: with no login info it starts a login load; loginMode 1 opens the login
     * dialog; any other mode needs cached user info to build the page URL, or retries the fetch
     * and shows a toast.
     */
    private void onClickTiXian() {
        LoginInfo loginInfo = DataManager.getRewardModel().getLoginInfo();
        if (loginInfo == null) {
            DataManager.getInstance().loadLoginInfo();
        } else {
            if (loginInfo.loginMode == 1) {
                DebugLogUtil.debug(TAG, "点击去提现");
                WxLoginHelper.showLoginDialog(getActivity(), "click_tixian");
            } else {
                UserInfo userInfo = DataManager.getUserInfoModel().getUserInfo();
                if (userInfo != null) {
                    // Sent as the raw stored money value, not the converted figure the header
                    // shows.
                    int yue = userInfo.money;
                    final String token = DataManager.getRewardModel().getToken();
                    // The timestamp becomes the t parameter of the page URL.
                    final long currentTimeMillis = TimeUtils.now();
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("ta", String.valueOf(yue)));
                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("vn", "1.6.7.a"));
                    params.add(new BasicNameValuePair("vc", String.valueOf(10607001)));
                    params.add(new BasicNameValuePair("model", Build.MODEL));
                    params.add(new BasicNameValuePair("brand", Build.BRAND));
                    params.add(new BasicNameValuePair("ch", MyApplication.getChannel()));
                    params.add(new BasicNameValuePair("android_os", String.valueOf(Build.VERSION.SDK_INT)));
                    params.add(new BasicNameValuePair("vouch", String.valueOf(userInfo.cashCoupon)));

                    // The page URL ends with "#/?", so the encoded parameters land in the URL
                    // fragment after it rather than in the query sent to the server.
                    String pageUrl = String.format(Locale.getDefault(), "https://h5.reward-app.example/nav/pages/zkzzd/transferV1.html?t=%d#/?", currentTimeMillis);
                    String url = pageUrl + BaseService.encodeQuery(params);
                    BrowserActivity.start(getActivity(), url);
                    // the query carries the token, so only the page is logged
                    DebugLogUtil.debug(TAG, "onClickTiXian url:" + pageUrl);

                    // The balance may change on that page, so the next onResume reloads user info.
                    mForceRefreshUserInfoWhenResume = true;
                } else {
                    retryGetUserInfo();
                    Toast.makeText(MyApplication.getInstance(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Non-forced reload of user info, used when the cached user info is missing.
     */
    private void retryGetUserInfo() {
        DataManager.getUserInfoModel().loadUserInfo(false, false, null);
    }

    /**
     * Applies the same login checks as onClickTiXian; income_mode reaches the page as the id
     * parameter.
     */
    private void startIncomeActivity(int income_mode) {
        LoginInfo loginInfo = DataManager.getRewardModel().getLoginInfo();
        if (loginInfo == null) {
            DataManager.getInstance().loadLoginInfo();
        } else {
            if (loginInfo.loginMode == 1) {
                DebugLogUtil.debug(TAG, "点击金币记录|收益记录");
                WxLoginHelper.showLoginDialog(getActivity(), "click_tixian");
            } else {
                UserInfo userInfo = DataManager.getUserInfoModel().getUserInfo();
                if (userInfo != null) {
                    final String token = DataManager.getRewardModel().getToken();
                    final long currentTimeMillis = TimeUtils.now();
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    // cs, es and tes carry the coin total, money and cumulative money, and vouch
                    // carries the coupon count, all as stored values.
                    params.add(new BasicNameValuePair("cs", String.valueOf(userInfo.totalCoins)));
                    params.add(new BasicNameValuePair("id", String.valueOf(income_mode)));
                    params.add(new BasicNameValuePair("es", String.valueOf(userInfo.money)));
                    params.add(new BasicNameValuePair("tes", String.valueOf(userInfo.cumulativeMoney)));
                    params.add(new BasicNameValuePair("vouch", String.valueOf(userInfo.cashCoupon)));

                    params.add(new BasicNameValuePair("token", token));
                    params.add(new BasicNameValuePair("vn", "1.6.7.a"));
                    params.add(new BasicNameValuePair("vc", String.valueOf(10607001)));
                    params.add(new BasicNameValuePair("model", Build.MODEL));
                    params.add(new BasicNameValuePair("brand", Build.BRAND));
                    params.add(new BasicNameValuePair("ch", MyApplication.getChannel()));
                    params.add(new BasicNameValuePair("android_os", String.valueOf(Build.VERSION.SDK_INT)));

                    // Uses a fresh timestamp for each call, and the parameters again follow the
                    // "#/?" fragment marker.
                    String pageUrl = String.format(Locale.getDefault(), "https://h5.reward-app.example/nav/pages/zkzzd/earningsV1.html?t=%d#/?", currentTimeMillis);
                    String url = pageUrl + BaseService.encodeQuery(params);
                    // the query carries the token, so only the page is logged
                    DebugLogUtil.debug(TAG, "startIncomeActivity url:" + pageUrl);
                    BrowserActivity.start(getActivity(), url);
                } else {
                    retryGetUserInfo();
                    Toast.makeText(MyApplication.getInstance(), "用户数据获取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Starts the news activity with the task type in the task_type extra; taskEnum must not be
     * null because getType is called on it.
     */
    public static void startRewardNewsActivity(Activity activity, TaskEnum taskEnum, TaskInfo.TaskCount newsTimeTask) {
        Intent intent = new Intent();
        intent.setClass(activity, RewardNewsActivity.class);
        intent.putExtra("task_type", taskEnum.getType());
        activity.startActivity(intent);
    }

    /**
     * getTop is relative to the tag's parent and is used directly as the scroll offset; a hidden
     * tag leaves the scroll position unchanged.
     */
    private void jumpVgTaskCountTag() {
        if (mVgTaskCountTag.getVisibility() == View.VISIBLE) {
            int childTop = mVgTaskCountTag.getTop();
            DebugLogUtil.debug(TAG, "jumpVgTaskCountTag top:" + childTop);
            mScrollView.setScrollY(childTop);
        }
    }
}
