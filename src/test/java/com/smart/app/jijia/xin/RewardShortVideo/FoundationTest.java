/*
 * Checks that, before any server answer exists, SerCfgManager hands back its default config and
 * that TabItem.fromResponse turns it into exactly two tabs. The first tab is selected and opens
 * the info deeplink; the second is not selected and opens the reward deeplink.
 */
package com.smart.app.jijia.xin.RewardShortVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smart.app.jijia.xin.RewardShortVideo.entity.TabItem;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rule the jobs rest on: the default config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationTest {

    @Test
    public void beforeTheServerAnswersTheDefaultConfigGivesTheNewsAndRewardTabs() {
        // The test runs under a plain Application, so nothing has fetched or stored a config yet
        // and isDefault must hold.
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
