/*
 * Hosts a fragment from the PureInfo SDK under a title bar and offers a privacy dialog that can
 * end this mode. onCreate styles the status bar, reads the flag that launch puts in the intent,
 * initialises the SDK, inflates the layout and places a new PureInfoFragment into the action bar
 * container. The dialog is shown on create when the flag is set, and again each time the title
 * text is tapped. Only its reject callback is handled: it finishes the activity, stores an auth
 * flag and a version code in preferences, and restarts the app. Saved fragment state is discarded,
 * so a recreated activity builds a fresh fragment.
 */
package com.smart.app.jijia.xin.RewardShortVideo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.TitleBarBinding;
import com.smart.app.jijia.xin.RewardShortVideo.ui.dialog.PrivacyDialogs;
import com.smart.system.commonlib.CommonUtils;
import com.smart.system.pureinfo.PureInfoConfig;
import com.smart.system.pureinfo.PureInfoFragment;
import com.smart.system.pureinfo.PureInfoSdk;

public class PureInfoActivity extends BaseActivity {
    /**
     * Default true; onCreate overwrites it from the "showDialogWhenCreate" extra, which also
     * defaults to true when the extra is missing.
     */
    private boolean showDialogOnCreate = true;

    private TitleBarBinding binding;

    /**
     * Builds a config with the app channel, a fixed version name and the package name, then
     * initialises the SDK singleton with the application object. onCreate calls it before the
     * fragment is created.
     */
    private void initPureInfoSdk() {
        PureInfoSdk pureInfo = PureInfoSdk.getInstance();
        MyApplication application = MyApplication.getInstance();
        PureInfoConfig config = PureInfoConfig.create();
        config.setChannel(MyApplication.getChannel());
        config.setVersionName("1.6.7.a");
        config.setPackageName("com.smart.app.jijia.xin.RewardShortVideo");
        pureInfo.init(application, config);
    }

    private void showAuthDialog() {
        // Shows the dialog with a confirm label, a cancel label and close text built for this
        // activity; only onReject is overridden, so other outcomes take no action here.
        PrivacyDialogs.showPrivacyDialog(getActivity(), "同意，立即关闭", "取消", PrivacyDialogs.buildCloseText(getActivity()), false, new PrivacyDialogs.PrivacyCallback() {
            @Override
            public void onReject() {
                finish();
                // The preferences are written after finish() and before the restart call, so they
                // are already stored when restartApp runs.
                PreferenceUtils.putBoolean2("user_auth", true);
                PreferenceUtils.putLong2("new_user_version_code", 10607001L);
                CommonUtils.restartApp(getActivity());
            }
        });
    }

    /**
     * Starts this activity from the given activity, passing showDialog under the key that onCreate
     * reads back.
     */
    public static void launch(Activity context, boolean showDialog) {
        context.startActivity(new Intent(context, PureInfoActivity.class).putExtra("showDialogWhenCreate", showDialog));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.Z(0xFFEF3737);
        immersionBar.a0(false);
        immersionBar.J(Color.WHITE);
        immersionBar.A();

        showDialogOnCreate = getIntent().getBooleanExtra("showDialogWhenCreate", true);

        initPureInfoSdk();

        binding = TitleBarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        PureInfoFragment fragment = PureInfoFragment.newInstance();
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().replace(binding.actionBarLayout.getId(), fragment).commitAllowingStateLoss();

        binding.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAuthDialog();
            }
        });
        // The title-text listener is set either way, so the dialog stays reachable when the launch
        // flag is false.
        if (showDialogOnCreate) {
            showAuthDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drop the saved fragment state so fragments are not restored on recreation
        outState.putParcelable("android:support:fragments", null);
        outState.putParcelable("android:fragments", null);
    }
}
