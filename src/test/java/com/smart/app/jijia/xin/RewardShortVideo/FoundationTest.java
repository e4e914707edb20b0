package com.smart.app.jijia.xin.RewardShortVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.smart.app.jijia.xin.RewardShortVideo.activity.TransferActivity;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TabItem;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.TaskCountdownTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rules the jobs rest on: FnRunnable's hooks, the countdown's last tick, deeplink parsing, the default config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationTest {

    @Test
    public void countdownTicksDownToAFinalZeroAndKeepsItsPlaceWhenPaused() {
        final List<Long> ticks = new ArrayList<>();
        TaskCountdownTimer timer = new TaskCountdownTimer() {
            @Override
            public void onTick(long left) {
                ticks.add(left);
            }
        };
        timer.start(1000, 400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("[600]", ticks.toString());
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[600, 200, 0]", ticks.toString());
    }

    @Test
    public void deeplinksOpenFromIntentUrisAndBadOnesFailQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        String uri = new Intent().setComponent(new ComponentName(app, TransferActivity.class)).toUri(0);
        assertTrue(JsonUtils.openDeeplink(app, uri));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rewardshortvideo", JsonUtils.parseUri("smartapp://rewardshortvideo/home/reward").getData().getHost());
        assertFalse(JsonUtils.openDeeplink(app, "#Intent;component=" + app.getPackageName()));
        assertFalse(JsonUtils.openDeeplink(app, null));
    }

    @Test
    public void beforeTheServerAnswersTheDefaultConfigGivesTheNewsAndRewardTabs() {
        CfgGetResponse cfg = SerCfgManager.getInstance().getCfg();
        assertTrue(cfg.isDefault());
        java.util.List<TabItem> tabs = TabItem.fromResponse(cfg);
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isSelected());
        assertEquals("smartapp://rewardshortvideo/home/info?posId=YOUR_POS_ID_1", tabs.get(0).getCrystalBallList().get(0).deeplink);
        assertFalse(tabs.get(1).isSelected());
        assertEquals("smartapp://rewardshortvideo/home/reward", tabs.get(1).getCrystalBallList().get(0).deeplink);
    }
}
