/*
 * Abstract base for one draggable ball view, holding its bean, its position flags and a derived
 * visible-to-user state. Each callback updates one input: window visibility, activity resume,
 * attachment, expansion or carousel visibility, or minimization. updateUserVisible combines them
 * and calls the setUserVisible hook only when the result changes, so subclasses can start or stop
 * work there. Several methods here are empty hooks for subclasses to override.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.widget.DraggableFrameLayout;

public abstract class BaseBallView extends DraggableFrameLayout
{
    private final BallBean ballBean;
    /**
     * The identity hash in the tag tells instances of the same class apart in logs.
     */
    protected final String TAG = getClass().getSimpleName() + "-" + Integer.toHexString(hashCode());
    private boolean mainBall, firstBall; //是否是主球,是否是第一个球
    protected OnBallViewListener mOnBallViewListener;
    private int indexOfArray;

    // 可见的条件：窗口可见、Activity已resume、已附加到窗口、已展开或轮播可见、未最小化
    private boolean userVisible = false;
    private boolean expanded = false; // 是否处于展开状态
    private boolean windowVisible = false; // 窗口是否可见
    private boolean carouselVisible = false; // 轮播中是否可见
    /**
     * This starts true while the others start false, so the view turns visible only once it is
     * attached, its window is visible, and it is expanded or shown in the carousel.
     */
    private boolean resumed = true; // Activity生命周期
    private boolean minimized = false; // 窗口最小化
    private boolean attached = false;

    public BaseBallView(@NonNull Context context, BallBean ballBean)
    {
        super(context);
        this.ballBean = ballBean;
        setClipChildren(false);
        setKeepRightEdge(true);
    }

    public final BallBean getBallBean()
    {
        return ballBean;
    }

    public void checkBallPeriod()
    {
    }

    public int getIndexOfArray()
    {
        return indexOfArray;
    }

    public boolean isFirstBall()
    {
        return firstBall;
    }

    public boolean isMainBall()
    {
        return mainBall;
    }

    /**
     * Final so every subclass reports the state computed in updateUserVisible.
     */
    @Override
    public final boolean isVisibleToUser()
    {
        return userVisible;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
        updateUserVisible();
    }

    public void onCarouselVisibilityChanged(boolean visible)
    {
        carouselVisible = visible;
        updateUserVisible();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
        updateUserVisible();
    }

    public void onExpandShrinkChanged(boolean expanded)
    {
        this.expanded = expanded;
        updateUserVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == View.VISIBLE;
        updateUserVisible();
    }

    public void onMinimizeChanged(boolean minimized)
    {
        this.minimized = minimized;
        updateUserVisible();
    }

    public void onPause()
    {
        resumed = false;
        updateUserVisible();
    }

    public void onResume()
    {
        resumed = true;
        updateUserVisible();
    }

    public void setCoordinate(int x, int y)
    {
    }

    public void setFirstBall(boolean isFirstBall)
    {
        this.firstBall = isFirstBall;
    }

    public void setIndexOfArray(int indexOfArray)
    {
        this.indexOfArray = indexOfArray;
    }

    public void setMainBall(boolean mainBall)
    {
        this.mainBall = mainBall;
    }

    public void setOnBallViewListener(OnBallViewListener listener)
    {
        this.mOnBallViewListener = listener;
    }

    public void setUserVisible(boolean visible)
    {
    }

    @Override
    public String toString() {
        return super.toString() + " " + ballBean + ", mainBall:" + mainBall + ", firstBall:" + firstBall;
    }

    /**
     * All conditions must hold, with expanded and carousel visibility as alternatives. Attached,
     * window visible, resumed and carousel visible but minimized gives false; clearing minimized
     * flips it to true and fires setUserVisible once.
     */
    public void updateUserVisible()
    {
        boolean visible = windowVisible && resumed && attached
                && (expanded || carouselVisible) && !minimized;
        if (userVisible != visible) {
            userVisible = visible;
            setUserVisible(userVisible);
        }
    }

    public interface OnBallViewListener
    {
        void onBallClicked();
    }

    public void setBtnCloseVisible(boolean visible)
    {
    }
}
