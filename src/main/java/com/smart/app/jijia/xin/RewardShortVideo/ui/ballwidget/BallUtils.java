/*
 * Decides which floating balls may be shown and what tapping each one does. checkAllBalls runs
 * checkPeriodAndDeeplink over a list, which stores on each bean the first period that matches the
 * current time and, for type 1, whether its deeplink resolves to an activity. isBallAvailable
 * later reads those stored results, so the check has to run before availability is asked. For type
 * 3, the corp id and service URL come from the bean first and from the server config second.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.SerCfgManager;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.sdk.weather.WeatherSdk;
import com.smart.system.commonlib.CommonUtils;

import java.util.Calendar;
import java.util.List;

public class BallUtils
{
    /**查找匹配的时间段，并检查商户球的deeplink是否可用*/
    public static void checkPeriodAndDeeplink(Context context, BallBean bean){
        // A null or empty period list skips the reset below, so whatever valid period was stored
        // earlier stays on the bean.
        List<BallPeriod> periods = bean.getPeriods();
        if (!JsonUtils.isEmpty(periods)) {
            Calendar calendar = Calendar.getInstance();
            // Cleared first so that when no period matches now, the bean ends with null and
            // isBallAvailable rejects it.
            bean.setVailPeriod(null);
            // The first matching period wins and later ones are not examined; with periods [A, B]
            // both in range, A is stored.
            for (int i = 0; i < periods.size(); i++) {
                BallPeriod period = periods.get(i);
                if ( period.isVailRange(calendar)) {
                    DebugLogUtil.debugFormat("Utils","checkBallPeriod 有效时间段 %s", period);
                    bean.setVailPeriod(period);
                    break;
                } else {
                    DebugLogUtil.debugFormat("Utils","checkBallPeriod 无效时间段 %s", period);
                }
            }
        }

        if (bean.getType() == 1) //商户球检测 deeplink 是否可用
        {
            // An empty deeplink, or one whose parsed intent finds no activity, both record false.
            boolean enable = false;
            if(!TextUtils.isEmpty(bean.getDeeplink())) {
                if (JsonUtils.isIntentAvailable(context, JsonUtils.parseUri(bean.getDeeplink()))) {
                    enable = true;
                }
            }
            DebugLogUtil.debugFormat("Utils","checkBallPeriod %s queryIntentActivities[%s]", bean, enable);
            bean.setDeeplinkEnable(enable);
        }
    }

    public static void checkAllBalls(Context context, List<BallBean> ballList) {
        if (!JsonUtils.isEmpty(ballList)) {
            for (BallBean ball : ballList) {
                checkPeriodAndDeeplink(context, ball);
            }
        }
    }

    /**
     * Returns the bean's value if it is non-empty, else the server config value, else null, so
     * callers can test for null alone.
     */
    @Nullable
    public static String getWxCorpId2(BallBean ball) {
        if(!TextUtils.isEmpty(ball.getWxCorpId())) {
            return ball.getWxCorpId();
        }
        String wxCorpId = SerCfgManager.getInstance().getCfg().getCfg().getWxCorpId();
        if(!TextUtils.isEmpty(wxCorpId)) {
            return wxCorpId;
        }
        return null;
    }

    @Nullable
    public static String getWxCustomerServiceUrl2(BallBean ball) {
        if(!TextUtils.isEmpty(ball.getWxCustomerServiceUrl())) {
            return ball.getWxCustomerServiceUrl();
        }
        String wxCustomerServiceUrl = SerCfgManager.getInstance().getCfg().getCfg().getWxCustomerServiceUrl();
        if(!TextUtils.isEmpty(wxCustomerServiceUrl)) {
            return wxCustomerServiceUrl;
        }
        return null;
    }

    /**
     * Any type other than 1, 2 or 3 does nothing on click.
     */
    public static void handleBallClick(Activity activity, BallBean ball) {
        if (ball.getType() == 3) {
            JsonUtils.openWxCustomerService(activity, "YOUR_WX_APP_ID", getWxCorpId2(ball), getWxCustomerServiceUrl2(ball));
        } else if (ball.getType() == 2) { //前往天气页面
            WeatherSdk.openWeatherActivity(activity);
        } else if (ball.getType() == 1){ // 跳转deeplink
            JsonUtils.openDeeplink(activity, ball.getDeeplink());
        }
    }

    /**
     * Unknown types are unavailable. For type 1 a null deeplinkEnable counts as true, which is the
     * case until checkPeriodAndDeeplink has run.
     */
    public static boolean isBallTypeAvailable(BallBean ball) {
        if(ball.getType() == 2) { // 天气球
            return true;
        } else if(ball.getType() == 3) { // 客服球
            return getWxCorpId2(ball) != null && getWxCustomerServiceUrl2(ball) != null;
        } else if(ball.getType() == 1) { // 商户球
            return CommonUtils.booleanValue(ball.getDeeplinkEnable(), true);
        }
        return false;
    }

    public static boolean isBallAvailable(BallBean ball) {
        if(!isBallTypeAvailable(ball)) return false;
        // 判断时段
        if(!JsonUtils.isEmpty(ball.getPeriods()) && ball.getVailPeriod() == null) {
            return false;
        }
        if (ball.getType() == 1) {
            if(!CommonUtils.booleanValue(ball.getDeeplinkEnable(), true)){
                return false;
            }
        } else if (ball.getType() == 3) { // 客服球
            if(getWxCorpId2(ball) == null || getWxCustomerServiceUrl2(ball) == null) {
                return false;
            }
        }
        return  true;
    }

}
