/*
 * Builds the settings page. It inflates the view, picks which rows to show from server config,
 * device, login state and channel, and wires each row's click to a dialog, browser page, deep link
 * or account request. While the view is built, every title text view is collected into mTv, and
 * mTvSize records each one's size at scale 1.0 in the same order, so the font-size dialog can
 * rescale them all later. Floating-ball rows are generated from config beneath a master switch
 * whose state is saved to preferences. Logout and account deletion confirm in a dialog, then call
 * the server, and on success hide the account rows and reset local data.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.AppStoreCommentFactory;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FontScaleSetting;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.SerCfgManager;
import com.smart.app.jijia.xin.RewardShortVideo.activity.BrowserActivity;
import com.smart.app.jijia.xin.RewardShortVideo.activity.TestActivity;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.DataMap;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.EventTracker;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.MineFragmentBinding;
import com.smart.app.jijia.xin.RewardShortVideo.minors.MinorsModeSetDialog;
import com.smart.app.jijia.xin.RewardShortVideo.minors.ReadMeActivity;
import com.smart.app.jijia.xin.RewardShortVideo.network.ApiRequests;
import com.smart.app.jijia.xin.RewardShortVideo.network.ResultCallback;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.BaseFragment;
import com.smart.app.jijia.xin.RewardShortVideo.ui.CustomDialog;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallBean;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallUtils;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallsUiHelper;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.SimpleDialog;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.commonlib.DensityUtils;
import com.smart.system.commonlib.DeviceUtils;
import com.smart.system.infostream.SmartInfoStream;
import com.smart.system.infostream.baiducpu.CpuNativeDataLoader;
import com.smart.system.uikit.setting.SettingItem;
import com.smart.system.uikit.setting.SettingItemSwitch;

import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MainFragment";
    private MineFragmentBinding binding;
    @Nullable
    private AppStoreCommentFactory.Comment mComment;
    /**
     * Every text view that follows the font-scale setting; rebuilt on each onCreateView and
     * extended with the generated ball rows, so it must be a list that accepts add.
     */
    private List<TextView> mTv = null;
    /**
     * Index-aligned with mTv, so an entry is only valid while both were filled in the same
     * onCreateView pass.
     */
    private float[] mTvSize = null; // 按照比例原始的字号

    /** 未成年人模式设置了 */
    private void onMinorsModeSelected(int modeId) {
        if (modeId == 1) {
            ReadMeActivity.start(getActivity());
        }

        StatsUtils.reportMinorsModeDialog("setting", modeId);
    }

    /**
     * Arguments are an empty bundle; nothing here reads them.
     */
    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding outlives the view, so a recreated view reuses the same inflated layout;
        // everything below re-runs each time and must be repeatable.
        if (binding == null) {
            binding = MineFragmentBinding.inflate(inflater, container, false);
        }
        binding.backButton.setOnClickListener(this);
        binding.fontSizeItem.setOnClickListener(this);
        binding.minorsModeItem.setOnClickListener(this);
        binding.userAgreementItem.setOnClickListener(this);
        binding.privacyPolicyItem.setOnClickListener(this);
        binding.qqGroupItem.setOnClickListener(this);
        binding.feedbackItem.setOnClickListener(this);
        binding.wxGroupItem.setOnClickListener(this);
        binding.marketItem.setOnClickListener(this);
        binding.logoutItem.setOnClickListener(this);
        binding.logoffItem.setOnClickListener(this);
        // Order here fixes the index each view gets in mTvSize.
        mTv = CommonUtils.toList(binding.titleView, binding.fontSizeItem.getTitleTextView(), binding.fontSizeItem.getValueTextView(),
                binding.personalRecommendItem.getTitleTextView(), binding.minorsModeItem.getTitleTextView(), binding.userAgreementItem.getTitleTextView(),
                binding.privacyPolicyItem.getTitleTextView(), binding.qqGroupItem.getTitleTextView(), binding.wxGroupItem.getTitleTextView(),
                binding.marketItem.getTitleTextView(), binding.feedbackItem.getTitleTextView(), binding.logoutItem.getTitleTextView(),
                binding.logoffItem.getTitleTextView());

        // Text is already drawn at this scale, so it is the divisor used below to recover base
        // sizes.
        float curFontScale = FontScaleSetting.getFontScale();
        binding.fontSizeItem.setValue(FontScaleSetting.formatScale(curFontScale));

        SmartInfoStream.isAppMarketAuditMode(true);
        // May be null for a channel without a store-comment handler; shouldShowAppStoreComment and
        // onClickMarket both guard on that.
        mComment = AppStoreCommentFactory.create(MyApplication.getChannel());
        boolean isAllowdComment = shouldShowAppStoreComment();

        CfgGetResponse.Cfg cfg = getCfg();
        // WeChat needs both the corp id and the service URL, QQ needs both the number and the key,
        // and feedback also needs a real device on API 27 or higher; a missing value hides that
        // row.
        boolean isAllowdWxGroup = !(TextUtils.isEmpty(cfg.getWxCorpId()) || TextUtils.isEmpty(cfg.getWxCustomerServiceUrl()));
        boolean isAllowdQqGroup = !TextUtils.isEmpty(cfg.getQq()) && !TextUtils.isEmpty(cfg.getQqKey());
        boolean isAllowdFeedback = !DeviceUtils.isEmulator() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                && !TextUtils.isEmpty(cfg.getFeedbackUrl());

        if (isAllowdComment) {
            binding.marketItem.setVisibility(View.VISIBLE);
            binding.marketDivider.setVisibility(View.VISIBLE);
        } else {
            binding.marketItem.setVisibility(View.GONE);
            binding.marketDivider.setVisibility(View.GONE);
        }

        if (isAllowdWxGroup) {
            binding.wxGroupItem.setVisibility(View.VISIBLE);
            binding.wxGroupDivider.setVisibility(View.VISIBLE);
        } else {
            binding.wxGroupItem.setVisibility(View.GONE);
            binding.wxGroupDivider.setVisibility(View.GONE);
        }

        if (isAllowdQqGroup) {
            binding.qqGroupItem.setVisibility(View.VISIBLE);
            // The row's value shows the configured QQ number after a "QQ:" prefix.
            binding.qqGroupItem.setValue("QQ:" + cfg.getQq());
        } else {
            binding.qqGroupItem.setVisibility(View.GONE);
        }

        if (isAllowdFeedback) {
            binding.feedbackItem.setVisibility(View.VISIBLE);
            binding.feedbackDivider.setVisibility(View.VISIBLE);
        } else {
            binding.feedbackItem.setVisibility(View.GONE);
            binding.feedbackDivider.setVisibility(View.GONE);
        }

        // Set before the listener is attached, so restoring the saved state neither writes it back
        // nor re-notifies SmartInfoStream; the default is on.
        binding.personalRecommendItem.getSwitch().setChecked(PreferenceUtils.getBoolean2("personalized_recommendation", true));
        binding.personalRecommendItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persisted first, then pushed to the info stream so the new choice applies
                // without a restart.
                PreferenceUtils.putBoolean2("personalized_recommendation", isChecked);
                SmartInfoStream.setPersonalRecommend(isChecked);
            }
        });

        boolean isSupportReward = MyApplication.getInstance().isSupportReward();
        // Account rows appear only when reward is supported and the user is logged in.
        // Nothing here hides them otherwise, so the layout's own visibility applies.
        if (isSupportReward) {
            if (DataManager.getRewardModel().isLoggedIn()) {
                binding.logoutItem.setVisibility(View.VISIBLE);
                binding.logoffItem.setVisibility(View.VISIBLE);
                binding.accountDivider.setVisibility(View.VISIBLE);
            }
        }

        // Without reward support the title bar turns white, and the back button and title turn
        // black.
        if (!isSupportReward) {
            binding.titleBar.setBackgroundColor(0xffffffff);

            // A single empty state set matches every view state, so the black tint holds when
            // pressed or disabled too.
            ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                    0xFF000000});
            binding.backButton.setBackgroundTintList(colorStateList);
            binding.titleView.setTextColor(0xFF000000);
        }

        // 悬浮球设置项
        List<BallBean> balls = cfg.getBalls();
        BallUtils.checkAllBalls(this.getContext(), balls);

        // Because the binding is reused, rows added by an earlier onCreateView would still be
        // here; clearing first keeps one master switch and one row per ball.
        binding.ballContainer.removeAllViews();
        if (!CommonUtils.isEmpty(balls)) {
            // dp sizes are converted to pixels once, then shared by the switch row and every ball
            // row.
            final int padding25dp = DensityUtils.dp2px(this.getContext(), 25);
            final int padding20dp = DensityUtils.dp2px(this.getContext(), 20);
            final int padding12dp = DensityUtils.dp2px(this.getContext(), 12);

            // The master switch heads the ball section and is created only when config lists at
            // least one ball.
            SettingItemSwitch mainWidgetSetting = new SettingItemSwitch(this.getContext(), null);
            mainWidgetSetting.setMinimumHeight(DensityUtils.dp2px(this.getContext(), 50));
            mainWidgetSetting.setPadding(padding25dp, padding12dp, padding20dp, padding12dp);
            mainWidgetSetting.setBackgroundResource(R.drawable.setting_item_bg);
            mainWidgetSetting.setTitle("在首页显示悬浮球");
            // Given the same pixel title size as the layout's items, so its base size in mTvSize
            // matches theirs.
            mainWidgetSetting.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_title_size));

            // Defaults to on; it is checked before the listener is attached, so restoring the
            // state fires nothing.
            mainWidgetSetting.setChecked(PreferenceUtils.getBoolean2("ball_widget_enable", true));
            mainWidgetSetting.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferenceUtils.putBoolean2("ball_widget_enable", isChecked);

                    StatsUtils.reportWidgetSwitchClick(isChecked);
                    // Shows or hides the balls at once, in addition to saving the choice and
                    // reporting the click.
                    BallsUiHelper.getInstance().setVisibleByReason("onCheckedChanged", isChecked);
                }
            });

            binding.ballContainer.addView(mainWidgetSetting, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTv.add(mainWidgetSetting.getTitleTextView()); // 统一管理字号调整

            // Unavailable balls are skipped entirely, divider included, so no separator appears
            // without a row under it.
            for (int i = 0; i < balls.size(); i++) {
                BallBean ball = balls.get(i);

                if (BallUtils.isBallAvailable(ball)) {
                    {
                        // A 1px separator goes above each row, parting it from the master switch
                        // or the ball row before it.
                        View v = new View(this.getContext());
                        v.setBackgroundColor(0xfff0f0f0);
                        binding.ballContainer.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }

                    SettingItem item = new SettingItem(this.getContext(), null);
                    item.setTitle(ball.getName());
                    item.getTitleTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.setting_item_title_size));
                    item.setMinimumHeight(DensityUtils.dp2px(this.getContext(), 50));
                    item.setPadding(padding25dp, padding12dp, padding20dp, padding12dp);
                    item.setBackgroundResource(R.drawable.setting_item_bg);
                    // The master switch is passed along so the click report records whether balls
                    // are currently enabled.
                    item.setOnClickListener(v -> onBallItemClicked(ball, mainWidgetSetting, v));

                    binding.ballContainer.addView(item, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mTv.add(item.getTitleTextView()); // 统一管理字号调整
                }
            }
        }

        // 记录各文本在缩放前的原始字号
        mTvSize = new float[mTv.size()];
        for (int i = 0; i < mTv.size(); i++) {
            TextView tv = mTv.get(i);
            DebugLogUtil.debug(TAG, "tv:" + tv.getText() + " -> " + tv.getTextSize());
            // Dividing by the current scale gives the scale-1.0 size: a title drawn at 18px under
            // scale 1.2 stores 15; choosing 1.5 later redraws it at 22.5px. This loop must run
            // after the last mTv.add, or the arrays fall out of step.
            mTvSize[i] = tv.getTextSize() / curFontScale;
        }


        return binding.getRoot();
    }

    /**
     * Performs the ball's action first, then reports it with the scene "setting" and the master
     * switch's state.
     */
    private void onBallItemClicked(BallBean ball, SettingItemSwitch mainWidgetSetting, View v) {
        BallUtils.handleBallClick(this.getActivity(), ball);
        StatsUtils.reportWidgetClick(ball, null, "setting", null, mainWidgetSetting.getSwitch().isChecked());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        // Only rows registered as click listeners above reach here; the
        // personalized-recommendation row works through its switch listener.
        switch (v.getId()) {
            case R.id.logoff_item: {
                onClickLogoff(v);
            }
            break;

            case R.id.logout_item: {
                onClickLogout(v);
            }
            break;

            case R.id.back_button:
                // In debug builds the back button opens the test screen instead of closing the
                // activity.
                if (DebugLogUtil.isDebug()) {
                    TestActivity.start(getActivity());
                } else {
                    getActivity().finish();
                }
                break;

            case R.id.font_size_item:
                onClickFontSize(v);
                break;

            case R.id.minors_mode_item:
                // The chosen mode comes back through onMinorsModeSelected.
                MinorsModeSetDialog.show(this.getActivity(), false, modeId -> onMinorsModeSelected(modeId), false);

                break;

            case R.id.feedback_item:
                onClickFeedback();
                break;

            case R.id.qq_group_item:
                onClickJoinQQGroup(v);
                break;

            case R.id.wx_group_item:
                onClickJoinWxGroup(v);
                break;

            case R.id.privacy_policy_item:
                onClickPrivacyPolicy(v);
                break;

            case R.id.user_agreement_item:
                onClickUserAgreement(v);
                break;

            case R.id.market_item:
                onClickMarket(v);
                break;

        }
    }

    /**
     * Asks for confirmation first; only the dialog's confirm callback sends the server request.
     */
    private void onClickLogoff(View v) {
        SimpleDialog.show(getActivity(), "注销账号后，您的所有数据都将被清除，包括已经获得的金币和现金收益！", null, "确定注销", new SimpleDialog.Callback() {
            @Override
            public void get() {
                ApiRequests.requestReadFlag(new ResultCallback<JsonResult<Boolean>>() {
                    @Override
                    protected void onError(int errCode) {
                        // On failure the rows stay visible and only an event with status 0 and the
                        // error code is logged.
                        EventTracker.onEvent(MyApplication.getInstance(), "logoff", DataMap.get()
                                .append("status", "0")
                                .append("errCode", errCode));
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<Boolean> jsonResult) {
                        // On success the account rows are hidden, a toast is shown, and all local
                        // data is reset before the event with status 1 is logged.
                        binding.logoutItem.setVisibility(View.GONE);
                        binding.logoffItem.setVisibility(View.GONE);
                        binding.accountDivider.setVisibility(View.GONE);
                        Toast.makeText(MyApplication.getInstance(), "您的账号已被注销", Toast.LENGTH_SHORT).show();
                        DataManager.getInstance().resetAll();
                        EventTracker.onEvent(MyApplication.getInstance(), "logoff", DataMap.get()
                                .append("status", "1"));
                    }
                });
            }
        });
    }

    /**
     * Same flow as onClickLogoff with different text and request: a confirm dialog, then
     * requestReadStatus, and on success the account rows are hidden and local data is reset.
     */
    private void onClickLogout(View v) {
        SimpleDialog.show(getActivity(), "退出登录就不能提现了啊", null, "坚持退出", new SimpleDialog.Callback() {
            @Override
            public void get() {
                ApiRequests.requestReadStatus(new ResultCallback<JsonResult<Boolean>>() {
                    @Override
                    protected void onError(int errCode) {
                        // A failure leaves the account rows as they were and logs status 0 with
                        // the error code.
                        EventTracker.onEvent(MyApplication.getInstance(), "logout", DataMap.get()
                                .append("status", "0")
                                .append("errCode", errCode));
                    }

                    @Override
                    protected void onSuccess(@NonNull JsonResult<Boolean> jsonResult) {
                        binding.logoutItem.setVisibility(View.GONE);
                        binding.logoffItem.setVisibility(View.GONE);
                        binding.accountDivider.setVisibility(View.GONE);
                        Toast.makeText(MyApplication.getInstance(), "已退出登录", Toast.LENGTH_SHORT).show();
                        DataManager.getInstance().resetAll();
                        EventTracker.onEvent(MyApplication.getInstance(), "logout", DataMap.get()
                                .append("status", "1"));
                    }
                });
            }
        });
    }

    private void onClickMarket(View v) {
        // mComment is null for channels without a handler; the row is hidden then as well.
        if (mComment != null) {
            mComment.jumpToMarket(getActivity());
        }
    }

    /**
     * Opens the page in the app's own browser and logs the click with the scene "setting".
     */
    private void onClickPrivacyPolicy(View v) {
        String url = "https://app.example/static/privacy/privacy.html?pkg=com.smart.app.jijia.xin.RewardShortVideo";
        startBrowser(url);

        EventTracker.onEvent(getContext(), "click_privacy_policy", DataMap.get().append("scene", "setting"));
    }

    /**
     * Same flow as the privacy policy: opened in the app's browser and logged with the scene
     * "setting".
     */
    private void onClickUserAgreement(View v) {
        String url = "http://app.example/static/privacy/videoprotocol.html";
        startBrowser(url);

        EventTracker.onEvent(getContext(), "click_user_agreement", DataMap.get().append("scene", "setting"));
    }

    /**
     * Falls back to an empty Cfg when no server config is loaded, so callers read getters without
     * a null check; the TextUtils.isEmpty checks then hide the rows that depend on it.
     */
    private static CfgGetResponse.Cfg getCfg() {
        CfgGetResponse response = SerCfgManager.getInstance().getCfg();
        return response != null ? response.getCfg() : new CfgGetResponse.Cfg();
    }

    private boolean shouldShowAppStoreComment() {
        // Needs a comment handler, at least 10 alive days (or a debug build), and store support on
        // this device; in a release build on day 9 the row stays hidden.
        return mComment != null && (AliveDays.getAliveDays() >= 10 || DebugLogUtil.isDebug() ) && mComment.isSupported(getActivity());
    }

    private void startBrowser(String url) {
        // A custom action restricted by setPackage to this app, so only this app's own activity
        // can resolve the intent.
        Intent intent = new Intent("com.smart.app.jijia.xin.RewardShortVideo.ACTION_START_BROWSER_ACTIVITY");
        intent.setPackage(getActivity().getPackageName());
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);
    }

    /**
     * Reads the feedback URL from config again at click time, then posts an identity made from the
     * info-stream user id.
     */
    private void onClickFeedback() {
        CfgGetResponse.Cfg cfg = getCfg();
        String url = cfg.getFeedbackUrl();

        String openId = CpuNativeDataLoader.getUserId(getActivity());
        // Only the first six characters are kept: an id "abcdefgh" becomes "abcdef", giving a
        // nickname of the fixed prefix plus "abcdef".
        if (openId.length() > 6) {
            openId = openId.substring(0, 6);
        }

        String nickName = "热心用户_" + openId;
        String avatar = "https://txc.qq.com/static/desktop/img/products/def-product-logo.png";

        DebugLogUtil.debug(TAG, "openId:" + openId);

        // Form-style fields sent as the POST body when the browser loads the URL.
        StringBuilder sb = new StringBuilder();
        sb.append("nickname=").append(nickName)
                .append("&avatar=").append(avatar)
                .append("&openid=").append(openId);

        String postData = sb.toString();

        BrowserActivity.startWithPostData(getActivity(), url, postData);
    }

    private void onClickFontSize(View v) {
        // The dialog reports the new scale; every view in mTv is set to its base size times that
        // scale, then the row's value label is refreshed.
        FontScaleSetting.showFontScaleDialog(getActivity(), "setting", new FontScaleSetting.OnFontScaleChangedListener() {
            @Override
            public void onFontScaleChanged(float fontScale) {
                for (int i = 0; i < mTv.size(); i++) {
                    TextView tv = mTv.get(i);
                    // Sizes are in pixels to match mTvSize, which came from getTextSize in pixels.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTvSize[i] * fontScale);
                }

                binding.fontSizeItem.setValue(FontScaleSetting.formatScale(fontScale));
            }
        });
    }

    /**
     * A confirmation dialog; the QQ deep link opens only from the positive button.
     */
    private void onClickJoinQQGroup(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setMessage("您有什么建议来QQ群和我们说说吧～");
        builder.setPositiveButton("启动QQ", (dialog, which) -> onQqGroupDialogConfirmed(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        builder.create().show();
    }

    private void onQqGroupDialogConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The key is read from current config rather than the value seen when the view was built.
        boolean ret = joinQQGroup(getCfg().getQqKey());

        // A false result means no app handled the deep link, and the user is asked to install QQ.
        if (!ret) {
            Toast.makeText(MineFragment.this.getActivity(), "请先安装手Q客户端", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClickJoinWxGroup(View v) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this.getActivity());
        builder.setMessage("您有什么建议来微信群和我们说说吧～");
        builder.setPositiveButton("启动微信", (dialog, which) -> onWxGroupDialogConfirmed(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Opens WeChat customer service with the corp id and service URL that made the row visible.
     */
    private void onWxGroupDialogConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        CfgGetResponse.Cfg cfg = getCfg();
        JsonUtils.openWxCustomerService(getActivity(), "YOUR_WX_APP_ID", cfg.getWxCorpId(), cfg.getWxCustomerServiceUrl());
    }

    /**
     * The key is appended unencoded at the end of an already-encoded query inside the deep-link
     * URI.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // startActivity throws when no installed app resolves the URI, and the catch turns
            // that into false for the caller.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
