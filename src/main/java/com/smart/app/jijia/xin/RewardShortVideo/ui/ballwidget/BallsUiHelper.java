/*
 * Process-wide singleton that owns the ball list and mounts one BallsViewContainer into the
 * container of the attached activity. setBalls stores the list, and refreshBalls checks each ball,
 * picks a preferred one (the last clicked if still available, else the first available) and fills
 * the container. Each tick from TimeChangedManager repeats the check so period changes take
 * effect. Clicks, long presses and guide completion are written to a cached SharePrefParams saved
 * under "ball_widget_prefs". Lifecycle calls are ignored unless they pass the currently attached
 * activity.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.TimeChangedManager;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.StatsUtils;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.utils.JsonUtils;
import com.smart.system.commonlib.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BallsUiHelper implements TimeChangedManager.OnTimeChangedListener
{
    /**
     * Created eagerly; its constructor registers the time listener for the life of the process.
     */
    private static final BallsUiHelper INSTANCE = new BallsUiHelper();

    /**
     * Only one activity is tracked at a time; it is null after detach.
     */
    @Nullable private Activity activity;
    private BallsViewContainer ballsContainer;
    private ViewGroup container;
    private SharePrefParams prefs;

    private List<BallBean> ballList = new ArrayList<>();
    private boolean visible = true;
    /**
     * Reasons currently hiding the widget; the balls are visible only while this map is empty, and
     * its values are never read.
     */
    private HashMap<String, Boolean> hiddenReasons = new HashMap<>();

    public static BallsUiHelper getInstance() {
        return INSTANCE;
    }

    private BallsUiHelper() {
        TimeChangedManager.getInstance().addListener(this);
    }

    @Nullable
    private BallBean pickBall(List<BallBean> ballList, @Nullable String preferBallId) {
        BallBean result = null, temp;
        if(preferBallId != null) {
            temp = JsonUtils.find(ballList, bean -> preferBallId.equals(bean.getId()));
            if(temp != null && BallUtils.isBallAvailable(temp)) result = temp;
        }
        if(result == null) {
            for(int i = 0; i < ballList.size(); i++) {
                temp = ballList.get(i);
                if(BallUtils.isBallAvailable(temp)) {
                    result = temp;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Read from preferences only on first use; a null result falls back to defaults, and later
     * changes live in this cached object until savePrefs writes them.
     */
    private SharePrefParams getPrefs() {
        if(prefs == null) {
            prefs = (SharePrefParams) PreferenceUtils.getObject("ball_widget_prefs", new TypeToken<SharePrefParams>(){}.getType());
            if(prefs == null) prefs = new SharePrefParams();
        }
        return prefs;
    }

    /**
     * The click action runs first, then the id is saved so the next pick prefers this ball.
     */
    private void recordLastClickBall(BallBean ball) {
        BallUtils.handleBallClick(activity, ball);

        SharePrefParams prefs = getPrefs();
        prefs.setLastClickBallId(ball.getId());
        savePrefs(prefs);
    }

    /**
     * The container is built once with the application context, so the same view can be moved
     * between activities.
     */
    private void ensureContainer() {
        MyApplication application = MyApplication.getInstance();
        if (ballsContainer == null) {
            ballsContainer = new BallsViewContainer(application);
            // Applies the current visibility, since setVisibleByReason may have run before the
            // container existed.
            ballsContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            ballsContainer.setOnBallClickListener(new BallsViewContainer.OnBallGroupListener() {
                @Override
                public void onBallExposed(BaseBallView ballView, BallBean ballBean) {
                    StatsUtils.reportWidgetHpExposure(ballView.getBallBean(), ballView.isMainBall());
                }

                @Override
                public void onLongClickGuideCompleted() {
                    SharePrefParams prefs = getPrefs();
                    prefs.setLongClickGuideCompleted(true);
                    savePrefs(prefs);
                }

                @Override
                public void onBallLongPressed(BaseBallView ballView, BallBean ballBean) {
                    SharePrefParams prefs = getPrefs();
                    if(!prefs.isLongClickGuideCompleted()) {
                        prefs.setHasLongClickBall(true);
                        savePrefs(prefs);
                    }
                    StatsUtils.reportWidgetHpLongPress(ballBean, ballView.isMainBall());
                }

                @Override
                public void onBallClicked(BaseBallView ballView, BallBean ballBean) {
                    recordLastClickBall(ballBean);
                    StatsUtils.reportWidgetClick(ballBean, ballView.isMainBall(), "entry", ballsContainer.isExpanded(), null);
                }
            });
        }
        // 将浮球挂载到Container上面
        if(container != null && container.indexOfChild(ballsContainer) == -1) {
            JsonUtils.removeFromParent(ballsContainer);
            ViewUtils.addView(container, ballsContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), 999);
        }
    }

    /**
     * An empty list clears an existing container and hides the widget under the "checkBallsEmpty"
     * reason, without creating a container.
     */
    private void refreshBalls(List<BallBean> ballList) {
        SharePrefParams prefs = getPrefs();
        if (!ballList.isEmpty()) {
            // 创建浮球挂载的View
            ensureContainer();

            // 检查各项属性
            BallUtils.checkAllBalls(MyApplication.getInstance(), ballList);
            // Must come after checkAllBalls, because availability reads the period and deeplink
            // results that call stores.
            BallBean ball = pickBall(ballList, prefs.getLastClickBallId());

            ballsContainer.fillBall(ballList, ball); // 组装数据
            setVisibleByReason("checkBallsEmpty", true);
        } else {
            if (ballsContainer != null) {
                ballsContainer.fillBall(null, null);
            }
            setVisibleByReason("checkBallsEmpty", false);
        }
    }

    private void savePrefs(SharePrefParams prefs) {
        PreferenceUtils.putObject("ball_widget_prefs", prefs);
    }

    @Override
    public void onTimeTick() {
        DebugLogUtil.debug("FloatBallsUiHelper", "onTimeChanged");
        List<BallBean> ballList = this.ballList;
        // Before setBalls has supplied any balls there is nothing to recheck.
        if(!JsonUtils.isEmpty(ballList)) {
            // 检查各项属性
            BallUtils.checkAllBalls(MyApplication.getInstance(), ballList);
            BallBean ball = pickBall(ballList, getPrefs().getLastClickBallId());

            if(ballsContainer != null) {
                // Beans are rechecked even with no container, so the next refresh starts from
                // current state.
                ballsContainer.checkBallPeriod(ball);
            }
        }
    }

    public void attachToActivity(Activity activity, ViewGroup container) {
        // With "ball_widget_enable" false (default true), attaching is skipped and the previous
        // activity and container stay recorded.
        if(!PreferenceUtils.getBoolean2("ball_widget_enable", true)) {
            DebugLogUtil.debug("FloatBallsUiHelper","attachToActivity isAppMarketAuditMode return");
            return ;
        }
        // Re-attaching the same activity does nothing. A new activity replaces the old one, and
        // ensureContainer moves the view across.
        if(this.activity != activity) {
            this.activity = activity;
            this.container = container;
            refreshBalls(ballList);
        }
    }

    public void detachFromActivity(Activity activity) {
        // Ignored for any other activity, so an older activity that detaches late cannot remove
        // the balls from a newer one.
        if(this.activity == activity) {
            JsonUtils.removeFromParent(ballsContainer);
            this.activity = null;
            this.container = null;
        }
    }

    public void onActivityPause(Activity activity) {
        if(this.activity == activity) {
            if(ballsContainer != null) {
                ballsContainer.handleActivityOnPause();
            }
        }
    }

    public void onActivityResume(Activity activity) {
        if(this.activity == activity) {
            // Turning the widget off while running takes effect on the next resume by detaching.
            if (!PreferenceUtils.getBoolean2("ball_widget_enable", true)) {
                detachFromActivity(this.activity);
                return;
            }

            if(ballsContainer != null) {
                ballsContainer.handleActivityOnResume();

                // 通知可以显示引导了
                SharePrefParams prefs = getPrefs();
                DebugLogUtil.debugFormat("FloatBallsUiHelper", "onActivityResume [长按引导参数]:%s ", prefs);
                // The long-press guide is offered only if it is not completed, some ball has been
                // clicked, and no long press has been recorded yet.
                if (!prefs.isLongClickGuideCompleted() && prefs.getLastClickBallId() != null && !prefs.isHasLongClickBall())
                    ballsContainer.showLongClickGuideIfNeed();
            }
        }
    }

    /**
     * True removes the reason and false adds it, and the view changes only when overall visibility
     * flips. Hiding for "a" and "b" and then showing "a" keeps the widget hidden until "b" is
     * shown.
     */
    public void setVisibleByReason(String reason, boolean b) {
        DebugLogUtil.debugFormat("FloatBallsUiHelper", "setVisible reason[%s], mVisible[%s]-enable[%s]",
                reason, visible, b);
        if (b) hiddenReasons.remove(reason);
        else hiddenReasons.put(reason, false);
        boolean newVisible = hiddenReasons.isEmpty();
        if(visible != newVisible) {
            visible = newVisible;
            if(visible) {
                if(ballsContainer != null) ballsContainer.setVisibility(View.VISIBLE);
            } else {
                if(ballsContainer != null) ballsContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setBalls(List<BallBean> balls) {
        // Comparison uses List.equals element by element, so a list with the same contents causes
        // no refresh.
        if(!ballList.equals(balls)) {
            ballList.clear();
            JsonUtils.addAll(ballList, balls);
            refreshBalls(ballList);
        }
    }
}
