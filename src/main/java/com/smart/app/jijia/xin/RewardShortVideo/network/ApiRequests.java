/*
 * Runs each backend call off the main thread and hands its outcome back on the main thread. Every
 * public request method queues a task on a shared cached thread pool. The task builds the matching
 * service object and calls executeRequest. executeRequest performs a blocking GET through
 * BaseService, maps the reply's code or a NetException to a success or an error code, and posts
 * the caller's ResultCallback to the main-thread Handler. A reply code of 1001 also clears login
 * state through DataManager, after the callback has been queued.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.entity.AutoReward;
import com.smart.app.jijia.xin.RewardShortVideo.entity.IncomeInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.LoginInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.TaskInfo;
import com.smart.app.jijia.xin.RewardShortVideo.entity.UserInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.AutoRewardService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.IncomeService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.LoginService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.LogoffService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.LogoutService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.TaskListService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.UserInfoService;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.VideoCheckService;
import com.smart.app.jijia.xin.RewardShortVideo.ui.data.DataManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiRequests {
    static String TAG = "Api";

    /**
     * Cached pool: a new thread is created whenever no idle one exists, so concurrent requests are
     * not queued behind each other, and idle threads are reused.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every ResultCallback and the kicked-account handling run on the
     * UI thread, in the order they were posted.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The arguments pass straight into VideoCheckService; the JsonResult<AutoReward> arrives in
     * callback.onSuccess on the main thread.
     */
    public static void requestAutoReward(final String partnerCode, final int type, final int vendor, final int eventType, final ResultCallback<JsonResult<AutoReward>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new VideoCheckService(partnerCode, type, vendor, eventType), "GET", callback);
            }
        });
     }

    public static void requestRewardClaim(final String partnerCode, final int type, final ResultCallback<JsonResult<Void>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new AutoRewardService(partnerCode, type), "GET", callback);
            }
        });
    }

    public static void requestTaskInfo(final ResultCallback<JsonResult<TaskInfo>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new TaskListService(), "GET", callback);
            }
        });
    }


    public static void requestUserInfo(final String taskCenterUrl,final boolean beInBackground ,final ResultCallback<JsonResult<UserInfo>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest( new UserInfoService(taskCenterUrl,beInBackground), "GET", callback);
            }
        });
    }

    /**
     * Runs on the main thread after any callback that is already posted. The reset and the
     * re-login toast happen only while the reward model reports a logged-in user.
     */
    private static void notifyAccountKicked() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(DataManager.getRewardModel().isLoggedIn()){
                    DataManager.getInstance().resetAll();
                    Toast.makeText(MyApplication.getInstance(), "为了账号安全，请重新登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * loginMode is not declared final, but it is never reassigned, so the anonymous Runnable can
     * still capture it.
     */
    public static void requestLogin(@Nullable final String partnerCode,
                                    int loginMode,@Nullable final String extra ,
                                    final ResultCallback<JsonResult<LoginInfo>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest( new LoginService(partnerCode,loginMode,extra), "GET", callback);
            }
        });
    }

    public static void requestReadFlag(final ResultCallback<JsonResult<Boolean>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new LogoffService(), "GET", callback);
            }
        });
    }

    public static void requestReadStatus(final ResultCallback<JsonResult<Boolean>> callback){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new LogoutService(), "GET", callback);
            }
        });
    }

    /**
     * Same as postIncome with no contentId.
     */
    public static void requestIncome( final String orderId, int type, @Nullable Integer vendor, @Nullable Integer eventType, @Nullable Integer rewardingScene, final ResultCallback<JsonResult<IncomeInfo>> callback) {
        postIncome(orderId, type, vendor, eventType,rewardingScene,null, callback);
    }
    public static void postIncome( final String orderId, int type, @Nullable Integer vendor, @Nullable Integer eventType, @Nullable Integer rewardingScene,@Nullable Integer contentId, final ResultCallback<JsonResult<IncomeInfo>> callback) {
        DebugLogUtil.debug(TAG, "postIncome type:" + type + ", amount:" + vendor);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(new IncomeService(orderId, type, vendor, eventType, rewardingScene, contentId),"GET", callback);
            }
        });
    }

    /**
     * Runs on a pool thread and blocks there. The same callback instance is configured with
     * setSuccess plus either setErrorCode or setResult and then posted, so the outcome lives on
     * the callback object until run() reads it on the main thread.
     */
    private static <T> void executeRequest(BaseService<JsonResult<T>> baseService, String method, final ResultCallback<JsonResult<T>> callback) {
        try {
            JsonResult<T> reply = null;
            // Any method string other than exactly "GET" takes the POST path.
            if ("GET".equals(method)) {
                reply = baseService.get();
            } else {
                reply = baseService.post();
            }

            DebugLogUtil.debug(TAG, "req " + baseService.getClass().getSimpleName() + ", jsonResult:" + reply);
            // A null reply is posted as error 100000. Otherwise the reply's code picks the
            // outcome: 1001, 1002 and 1003 become errors 100002, 100004 and 100001. Any other
            // code, e.g. 0 or 200, counts as success and the whole JsonResult is passed on, so
            // callers still see reply.code.
            if(reply != null) {
                if(reply.code == 1001){
                    // the session is no longer valid, the user has to log in again
                    mainHandler.post(callback.setSuccess(false).setErrorCode(100002));
                    // Queued after the callback, so the callback's onError(100002) runs before the
                    // login state is reset.
                    notifyAccountKicked();
                }else if(reply.code == 1002){
                    mainHandler.post(callback.setSuccess(false).setErrorCode(100004));
                }else if(reply.code == 1003){
                    mainHandler.post(callback.setSuccess(false).setErrorCode(100001));
                }else{
                    mainHandler.post(callback.setSuccess(true).setResult(reply));
                }
            } else {
                mainHandler.post(callback.setSuccess(false).setErrorCode(100000));
            }
        } catch (NetException e) {
            DebugLogUtil.debug(TAG, "req " + baseService.getClass().getSimpleName() + ", NetException:" + e);
            mainHandler.post(callback.setSuccess(false).setErrorCode(100003));
        }
    }
}
