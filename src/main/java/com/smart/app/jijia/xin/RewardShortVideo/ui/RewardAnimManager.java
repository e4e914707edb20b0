/*
 * Plays full-screen reward animations over an activity. It adds an animation view to the
 * activity's content FrameLayout, sizes it at once and removes it when the animation calls back.
 * Coupon animations get a new view per call, while coin animations share one view created on first
 * use, so only one coin animation runs at a time. When an animation is skipped, the done listener
 * runs at once.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.FnRunnable;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.system.commonlib.ViewUtils;

public class RewardAnimManager {
    private static RewardAnimManager instance = new RewardAnimManager();
    private CoinsAnimView coinsAnimView;

    private RewardAnimManager() {

    }

    /**
     * Created once with the application context and reused across activities.
     */
    private CoinsAnimView getCoinsAnimView() {
        if (coinsAnimView == null) {
            coinsAnimView = new CoinsAnimView(MyApplication.getInstance());
        }
        return coinsAnimView;
    }

    public static RewardAnimManager getInstance() {
        return instance;
    }

    /**
     * srcRect may be null and is passed on to setToLocOnScreen as given.
     */
    public void showCouponAnim(Activity activity, String title, String content, Long id, @Nullable Rect srcRect, FnRunnable<Void> doneLister) {
        final CouponAnimView couponAnimView = new CouponAnimView(MyApplication.getInstance());
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof FrameLayout) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -1);
            ((FrameLayout) view).addView(couponAnimView, layoutParams);
            // Measuring and laying out by hand gives the view the content area's size right away,
            // before setToLocOnScreen and playAnimation run, instead of waiting for the next
            // layout pass.
            couponAnimView.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            couponAnimView.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            couponAnimView.setToLocOnScreen(srcRect);
            couponAnimView.playAnimation(title, content, id, new FnRunnable<Void>() {
                @Override
                public void call(Void x) {
                    ViewUtils.removeFromParent(couponAnimView);
                    FnRunnable.run(doneLister, null);
                }
            });
        } else {
            // Without a FrameLayout content view nothing plays, but the caller is still notified.
            DebugLogUtil.debug("HuaLaLaAnimUI", "showCashCouponAnim 没有找到View");
            FnRunnable.run(doneLister, null);
        }
    }

    public void showCoinsAnim(Activity activity, String title, int coins, @Nullable Rect srcRect, FnRunnable<Void> doneLister) {
        final CoinsAnimView coinsAnimView = getCoinsAnimView();
        // A still-attached view means the previous coin animation hasn't removed itself yet, so
        // this call is skipped and the listener runs at once.
        if (coinsAnimView.getParent() != null) {
            DebugLogUtil.debug("HuaLaLaAnimUI", "showCoinsAnim 上一个动画未执行完");
            FnRunnable.run(doneLister, null);
            return;
        }
        View view = activity.findViewById(android.R.id.content);
        if (view instanceof FrameLayout) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -1);
            ((FrameLayout) view).addView(coinsAnimView, layoutParams);
            coinsAnimView.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            coinsAnimView.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            coinsAnimView.setToLocOnScreen(srcRect);
            coinsAnimView.playAnimation(title, coins, new FnRunnable<Void>() {
                @Override
                public void call(Void x) {
                    // Detaching here frees the shared view for the next call.
                    ViewUtils.removeFromParent(coinsAnimView);
                    FnRunnable.run(doneLister, null);
                }
            });
        } else {
            DebugLogUtil.debug("HuaLaLaAnimUI", "showCoinsAnim 没有找到View");
            FnRunnable.run(doneLister, null);
        }
    }
}
