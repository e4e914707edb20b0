/*
 * Static reporting helpers: each builds a DataMap of parameters and sends it to EventTracker under
 * a fixed event name, with the application instance as context. reportSearchEnter instead takes
 * the caller's context, and reportUploadActiveResult takes its event name from the caller. Boxed
 * or nullable optional parameters are appended only when non-null, so an absent key means the
 * value was not provided, while a null passed to a String append is sent as the text "null".
 * Reports about active-user uploads also carry Build.BRAND, Build.MANUFACTURER and the app
 * channel.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.uploadactive.UploadResult;
import com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget.BallBean;
import com.smart.app.jijia.xin.RewardShortVideo.utils.AliveDays;

@SuppressWarnings("ALL")
public class StatsUtils {
    public interface DialWhich {
    }

    /**
     * 上报小组件 点击事件
     */
    public static void reportWidgetClick(BallBean ball, Boolean isShowIcon, String from, Boolean isMultiple, Boolean isSwitchChecked) {
        // The keys which, name and from are always sent; isDefault, status and isChecked are added
        // only when their argument is non-null. Example: isMultiple TRUE adds status "multiple",
        // and FALSE adds "single".
        DataMap map = DataMap.get().append("which", ball.getId()).append("name", ball.getName()).append("from", from);
        if (isShowIcon != null) {
            map.append("isDefault", isShowIcon);
        }
        if (isMultiple != null) {
            map.append("status", isMultiple ? "multiple" : "single");
        }
        if (isSwitchChecked != null) {
            map.append("isChecked", isSwitchChecked);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "widget_click", map);
    }

    /**
     * 上报小组件 曝光事件
     */
    public static void reportWidgetHpExposure(BallBean ball, boolean isShowIcon) {
        // Unlike the click report, isDefault is always included here.
        DataMap map = DataMap.get().append("which", ball.getId()).append("name", ball.getName())
                .append("isDefault", isShowIcon);
        EventTracker.onEvent(MyApplication.getInstance(), "widget_hp_exp", map);
    }

    /**
     * 上报小组件 长按事件
     */
    public static void reportWidgetHpLongPress(BallBean ball, boolean isShowIcon) {
        DataMap map = DataMap.get().append("which", ball.getId()).append("name", ball.getName())
                .append("isDefault", isShowIcon);
        EventTracker.onEvent(MyApplication.getInstance(), "widget_hp_longpress", map);
    }

    /**
     * 上报小组件 开关事件
     */
    public static void reportWidgetSwitchClick(boolean isChecked) {
        EventTracker.onEvent(MyApplication.getInstance(), "widget_switch_click",
                DataMap.get().append("isChecked", isChecked));
    }

    /**
     * 登录结果
     *
     * @param errCode     登录结果码
     * @param loginSource 登录来源
     */
    public static void reportLoggedOn(int errCode, String loginSource) {
        // errCode goes out under "status" and loginSource under "statScene".
        EventTracker.onEvent(MyApplication.getInstance(), "loggedon", DataMap.get()
                .append("status", errCode)
                .append("statScene", loginSource));
    }

    public static void reportCashRewardDialog(int rewardCash) {
        EventTracker.onEvent(MyApplication.getInstance(), "cashreward_dialog", DataMap.get()
                .append("reward", rewardCash));
    }

    public static void reportCashRewardLogDialog(String dialogType, String which) {
        // which is added only when non-null.
        DataMap dataMap = DataMap.get().append("action", dialogType);
        if (which != null) {
            dataMap.append("which", which);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "cashreward_logdialog", dataMap);
    }

    public static void reportCashRewardRequest(String loginMode, int input, int requestStatus, int rewardCash, boolean isCheckCashOutTime) {
        // isCheckCashOutTime is sent as 1 or 0 under "checkCaseTime"; loginMode, input and
        // requestStatus go under "loggedIn", "post" and "reqStatus".
        EventTracker.onEvent(MyApplication.getInstance(), "cashreward_request", DataMap.get()
                .append("loggedIn", loginMode)
                .append("post", input)
                .append("reqStatus", requestStatus)
                .append("reward", rewardCash)
                .append("checkCaseTime", isCheckCashOutTime ? 1 : 0));
    }

    public static void reportDialCurDayCoins(String action, int loginMode, String which) {
        // loginMode is turned into text explicitly, which gives the same string the int overload
        // would produce.
        DataMap dataMap = DataMap.get().append("action", action)
                .append("loginMode", String.valueOf(loginMode));
        if (which != null) {
            dataMap.append("which", which);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "dial_cur_day_coins", dataMap);
    }

    public static void reportDialGuideMeals(String action, int mealNum, String which) {
        DataMap dataMap = DataMap.get().append("action", action)
                .append("meals", mealNum);
        if (which != null) {
            dataMap.append("which", which);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "dial_guide_3_meals", dataMap);
    }

    public static void reportDialGuideSignIn(String action, String which) {
        DataMap dataMap = DataMap.get().append("action", action);
        if (which != null) {
            dataMap.append("which", which);
        }

        EventTracker.onEvent(MyApplication.getInstance(), "dial_guide_sign_in", dataMap);
    }

    public static void reportDialLastDayCoins(String action, int loginMode, String which) {
        DataMap dataMap = DataMap.get().append("action", action)
                .append("loginMode", String.valueOf(loginMode));
        if (which != null) {
            dataMap.append("which", which);
        }

        EventTracker.onEvent(MyApplication.getInstance(), "dial_last_day_coins", dataMap);
    }

    public static void reportFeedAd(String scene, String event, @Nullable String result) {
        DataMap map = DataMap.get()
                .append("scene", scene)
                .append("event", event);
        // result is optional; scene and event are always sent.
        if (result != null) {
            map.append("result", result);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "feed_ad", map);
    }

    public static void reportFloatTicket(String scene, String action, String which) {
        // scene is sent under "action", action under "state", and which as given, or "null" when
        // which is null.
        EventTracker.onEvent(MyApplication.getInstance(), "float_ticket", DataMap.get()
                .append("action", scene)
                .append("state", action)
                .append("which", which));
    }

    public static void reportGetCoin(int scene, int result, Integer errCode) {
        // Delegates with no sign-in days, so the signInDay key is left out.
        reportGetCoinResult(scene, result, errCode, null);
    }

    public static void reportGetCoinResult(int scene, int result, Integer errCode, Integer signInDays) {
        DataMap map = DataMap.get()
                .append("scene", scene)
                .append("result", result)
                .append("errCode", errCode);
        if (signInDays != null) {
            map.append("signInDay", signInDays);
        }
        EventTracker.onEvent(MyApplication.getInstance(), "getcoin", map);
    }

    public interface GetTicketScene {
    }

    public interface TaskName {
    }

    public static void reportGetTicket(String result, int errCode, Integer signInDays, int addCount) {
        // Keys as written: result under "scene", errCode under "result", signInDays under
        // "errCode" (unboxed, so it must be non-null) and addCount under "count".
        EventTracker.onEvent(MyApplication.getInstance(), "get_ticket", DataMap.get()
                .append("scene", result)
                .append("result", errCode)
                .append("errCode", signInDays)
                .append("count", addCount));
    }

    /**
     * 任务状态
     */
    public interface TaskStatus {
    }

    /**
     * 点击量
     */
    public static void reportNewsTaskClick(String taskName, String taskStatus) {
        EventTracker.onEvent(MyApplication.getInstance(), "newstask_click", DataMap.get()
                .append("status", taskStatus)
                .append("scene", taskName));
    }

    /**
     * 曝光量
     */
    public static void reportNewsTaskShow(String taskName, String taskStatus) {
        EventTracker.onEvent(MyApplication.getInstance(), "newstask_show", DataMap.get()
                .append("status", taskStatus)
                .append("scene", taskName));
    }

    /**
     * 任务耗费的金币数
     */
    public static void reportTaskCostCoin(int scene, int costCoins) {
        // costCoins is passed as the event's numeric value rather than inside the parameter map,
        // which holds only the scene.
        EventTracker.onEventValue(MyApplication.getInstance(), "taskcost_coin",
                DataMap.get().append("scene", scene), costCoins);
    }

    /**
     * 插屏广告统计
     */
    public static void reportInterstitialAd(String scene, String event) {
        DataMap map = DataMap.get()
                .append("scene", scene)
                .append("event", event);
        EventTracker.onEvent(MyApplication.getInstance(), "interstitial_ad", map);
    }

    /**
     * 搜索入口点击
     */
    public static void reportSearchEnter(Context context, String scene) {
        // Uses the caller's context instead of the application instance.
        EventTracker.onEvent(context, "search_enter", DataMap.get()
                .append("scene", scene));
    }


    /**
     * 日活上报结果
     */
    public static void reportUploadActiveResult(String eventName, UploadResult result, String reqDate) {
        // result must be non-null because its fields are read; its success, retCode and errorCode
        // are sent together with the device brand, manufacturer and channel.
        EventTracker.onEvent(MyApplication.getInstance(), eventName,
                DataMap.get()
                        .append("brand", Build.BRAND)
                        .append("manufacturer", Build.MANUFACTURER)
                        .append("appChannel", MyApplication.getChannel())
                        .append("success", result.success)
                        .append("retCode", result.retCode)
                        .append("errorCode", result.errorCode)
                        .append("reqDate", reqDate));
    }

    /**
     * 自定义活跃条件达成
     */
    public static void reportMeetCustomActive(int detailCount, int detailTime) {
        // DetailActivityHelper calls this once per process, with 2 visits and 30,000 ms.
        EventTracker.onEvent(MyApplication.getInstance(), "meet_custom_active_cond",
                DataMap.get()
                        .append("detailCount", detailCount)
                        .append("detailTime", detailTime)
                        .append("appChannel", MyApplication.getChannel())
        );
    }

    /**
     * 自定义活跃数上报次日统计
     */
    public static void reportUploadCustomActiveNextDay(String diffDay, UploadResult result, String reqDate) {
        // Same fields as reportUploadActiveResult, but with a fixed event name and an added
        // diffDay.
        EventTracker.onEvent(MyApplication.getInstance(), "upload_custom_active_next_day",
                DataMap.get()
                        .append("brand", Build.BRAND)
                        .append("manufacturer", Build.MANUFACTURER)
                        .append("appChannel", MyApplication.getChannel())
                        .append("success", result.success)
                        .append("retCode", result.retCode)
                        .append("errorCode", result.errorCode)
                        .append("reqDate", reqDate)
                        .append("diffDay", diffDay)
        );
    }

    /**
     * 日活统计上报失败原因统计
     *
     * @param eventType   事件类型
     * @param breakReason 失败原因
     */
    public static void reportUploadActiveBreakReason(String eventType, String breakReason, Integer diffDay) {
        DataMap map = DataMap.get()
                .append("brand", Build.BRAND)
                .append("manufacturer", Build.MANUFACTURER)
                .append("appChannel", MyApplication.getChannel())
                .append("breakReason", breakReason) // 失败原因
                .append("eventType", eventType); // 事件类型
        // diffDay is optional and is sent as text.
        if (diffDay != null) {
            map.append("diffDay", String.valueOf(diffDay));
        }

        EventTracker.onEvent(MyApplication.getInstance(), "upload_active_break_reason", map);
    }

    /**
     * 广告预请求上报
     *
     * @param adScene adId位置场景
     */
    public static void reportAdPreRequest(String adScene, String event, String adId, String adType) {
        // All four keys are always present; null arguments become "null".
        DataMap map = null;
        map = DataMap.get()
                .append("event", event)
                .append("adId", adId)
                .append("adScene", adScene)
                .append("adType", adType);
        EventTracker.onEvent(MyApplication.getInstance(), "ad_pre_req", map);
    }

    /**
     * 提现请求过程记录
     *
     * @param loginMode     登录与否
     * @param playMode      播放方式
     * @param playDuration  播放时长
     * @param request_post  请求提现金额
     * @param reward        实际奖励提现金额
     * @param result        结果
     */
    public static void reportReqCashRewardAnalysis(int loginMode, String playMode, String playDuration, int request_post, int reward, String result) {
        // playDuration and request_post go under "playDur" and "reqPost".
        EventTracker.onEvent(MyApplication.getInstance(), "req_cashreward_analysis",
                DataMap.get().append("loginMode", loginMode)
                        .append("playMode", playMode)
                        .append("playDur", playDuration)
                        .append("reqPost", request_post)
                        .append("reward", reward)
                        .append("result", result));
    }

    public static void reportManualCashOutDialog(boolean loginStatus, int input) {
        // loginStatus is sent as 1 or 0 under "status", and input under "amount".
        EventTracker.onEvent(MyApplication.getInstance(), "manualcashout_dialog", DataMap.get().append("status", loginStatus ? 1 : 0)
                .append("amount", input));
    }

    /**
     * 青少年模式开关
     */
    public static void reportMinorsModeToggle(String action) {
        EventTracker.onEvent(MyApplication.getInstance(), "minors_mode_toggle", DataMap.get()
                .append("action", action));
    }

    /**
     * 青少年模式弹框
     */
    public static void reportMinorsModeDialog(String scene, Integer btnClick) {
        // clickType stays null when btnClick is null or is not 1, 2 or 3, and is then sent as
        // "null".
        String clickType = null;
        int date_amount = AliveDays.getAliveDays();

        if (btnClick != null) {
            if (btnClick == 2) {
                clickType = "I_got";   // 知道了
            } else if (btnClick == 1) {
                clickType = "to_set";   // 去设置
            } else if (btnClick == 3) {
                clickType = "not_prompt";  // 不再提示
            }
        }

        // Alive days above 30 collapse into "30+": 45 is sent as "30+" and 30 as "30".
        EventTracker.onEvent(MyApplication.getInstance(), "minors_mode_dialog",
                DataMap.get()
                        .append("scene", scene)
                        .append("btnClick", clickType)
                        .append("aliveDays", date_amount > 30 ? "30+" : String.valueOf(date_amount)));
    }

    /**
     * 青少年模式按钮点击
     */
    public static void reportMinorsModeBtnClick(String btnClick) {
        EventTracker.onEvent(MyApplication.getInstance(), "minors_mode_btn_click", DataMap.get()
                .append("btnClick", btnClick));
    }
}
