/*
 * Ball view showing either a Lottie animation loaded from a URL or a static image loaded with
 * Glide, preferring the animation when the bean has both. fillBall runs from the constructor and
 * again on checkBallPeriod, and returns early when the chosen URL is the one already shown. The
 * animation plays only while the base class reports the ball visible to the user, and
 * setUserVisible starts or cancels it as that changes.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import anet.channel.util.StringUtils;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.databinding.LottieImageBinding;
import com.smart.system.commonlib.util.LogUtils;

/**
 * Shows a Lottie animation when the bean has an animation URL, otherwise a static image. iconView
 * is both the click target and the close button.
 */
public class CommonBallView extends BaseBallView implements View.OnClickListener
{
    private LottieImageBinding binding;

    /**
     * URLs last shown; filling one clears the other, so switching back to the other mode reloads
     * it.
     */
    private String animUrl;
    private String imageUrl;
    /**
     * A failed load is only logged, and the view keeps what it showed before.
     */
    private LottieListener<Throwable> mAnimFailureListener = new LottieListener<Throwable>()
    {
        @Override
        public void onResult(Throwable error)
        {
            LogUtils.error(TAG, "animationView.onResult", error);
        }
    };

    public CommonBallView(@NonNull Context context, BallBean ball)
    {
        super(context, ball);
        binding = LottieImageBinding.inflate(LayoutInflater.from(context), this);
        binding.iconView.setOnClickListener(this);
        fillBall(ball);
    }

    private boolean isViewVisible(View v)
    {
        return v.getVisibility() == View.VISIBLE;
    }

    @Override
    public void checkBallPeriod() {
        super.checkBallPeriod();
        fillBall(getBallBean());
    }

    public void fillBall(BallBean ball) {
        String animUrl = ball.getAnimUrl();
        String imageUrl = ball.getImageUrl();
        // Blank counts as absent. If both URLs are blank, nothing changes and the previous content
        // stays.
        if(StringUtils.isNotBlank(animUrl)) {
            if(animUrl.equals(this.animUrl)) {
                DebugLogUtil.debug(TAG, "fillBall 相同 mAnimUrl");
                return ;
            }
            this.animUrl = animUrl;
            this.imageUrl = null;
            binding.animationView.setVisibility(View.VISIBLE);
            // The composition is set on the view when the async load finishes.
            LottieCompositionFactory.fromUrl(getContext(), animUrl).addListener(binding.animationView::setComposition).addFailureListener(mAnimFailureListener);
            binding.imageView.setVisibility(View.GONE);
            // If the ball is not visible yet, playback starts later when setUserVisible(true)
            // arrives.
            if(isVisibleToUser()) {
                binding.animationView.playAnimation();
            }
        } else if(StringUtils.isNotBlank(imageUrl)) {
            if(imageUrl.equals(this.imageUrl)) {
                DebugLogUtil.debug(TAG, "fillBall 相同 mImageUrl");
                return ;
            }
            this.imageUrl = imageUrl;
            this.animUrl = null;
            binding.imageView.setVisibility(View.VISIBLE);
            binding.animationView.setVisibility(View.GONE);
            Glide.with(getContext()).load(imageUrl).into(binding.imageView);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == binding.iconView)
        {
            if (mOnBallViewListener != null) {
                mOnBallViewListener.onBallClicked();
            }
        }
    }

    @Override
    public void setBtnCloseVisible(boolean visible)
    {
        binding.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisible(boolean visible)
    {
        super.setUserVisible(visible);
        // Acts only in animation mode; in image mode the animation view is gone and visibility
        // changes are ignored.
        if(isViewVisible(binding.animationView)) {
            if(visible) binding.animationView.playAnimation();
            else binding.animationView.cancelAnimation();
        }
    }
}
