package com.smart.app.jijia.xin.RewardShortVideo.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.smart.app.jijia.xin.RewardShortVideo.R;

/**
 * RecyclerView.ItemDecoration that applies a divider with drawable to each child view.
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Compared by reference with the R.id.view_tag_gone tag in drawVertical. Autoboxed false is
     * the cached Boolean.FALSE instance, so a tag set as false or Boolean.FALSE matches.
     */
    public static final Boolean FALSE_VALUE = false;

    private int orientation;
    private final Rect bounds = new Rect();

    // NOTE: insets[0] left/top, insets[1] right/bottom
    private final int[] insets = new int[2];
    // NOTE: divider 在视图中的分割尺寸，默认采用 divider 自身的尺寸
    private final int dividerSize;
    private Drawable divider;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
     * {@link LinearLayoutManager}.
     *
     * @param context     Current context, it will be used to access resources.
     * @param orientation Divider orientation. Should be {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}.
     * @param dividerDp   divider分割线的间距，小于等于0则采用 divider 的尺寸
     * @param insetsDp    padding or [leftInset, rightInset]
     */
    public SimpleItemDecoration(Context context, int orientation, int dividerDp, int[] insetsDp) {
        // Converted from dp to pixels using the screen density. Zero or less falls back to the
        // drawable's intrinsic size.
        final float density = context.getResources().getDisplayMetrics().density;
        dividerSize = Math.round(dividerDp * density);
        // insetsDp must hold at least two elements, or this throws ArrayIndexOutOfBoundsException.
        insets[0] = Math.round(insetsDp[0] * density);
        insets[1] = Math.round(insetsDp[1] * density);
        setOrientation(orientation);
    }

    /**
     * Sets the orientation for this divider.
     *
     * @param orientation {@link LinearLayoutManager#HORIZONTAL} or {@link LinearLayoutManager#VERTICAL}
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    /**
     * Sets the {@link Drawable} for this divider.
     *
     * @param drawable Drawable that should be used as a divider.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    /**
     * Reserves space after every child: below it in vertical lists, to its right in horizontal
     * ones. No drawable and dividerSize <= 0 reserves nothing. Tagged or GONE children still get
     * this space even though no divider is drawn there.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        final int dividerHeight, dividerWidth;
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
            dividerWidth = divider.getIntrinsicWidth();
        } else {
            dividerHeight = 0;
            dividerWidth = 0;
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize > 0 ? dividerSize : dividerHeight);
        } else {
            outRect.set(0, 0, dividerSize > 0 ? dividerSize : dividerWidth, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // drawHorizontal calls getLayoutManager() and both draw methods dereference divider, so
        // either being null skips drawing.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The clip below is undone by the matching restore, so it does not leak into later drawing
        // on this canvas.
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding the divider spans only the content area and is clipped there.
        // Otherwise it spans the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }


        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // A divider is skipped for GONE children and for children tagged with FALSE_VALUE. Any
            // other tag value, including null, still draws.
            boolean hasInvisible = false; // 是否不绘制分割线
            boolean currGone = child.getVisibility() == View.GONE;
            hasInvisible |= currGone;
            Object gone = child.getTag(R.id.view_tag_gone);
            if (FALSE_VALUE == gone) {
                hasInvisible |= true; // 标记为 FALSE 时，不绘制分割线
            }
            if (hasInvisible) {
                continue;
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Decorated bounds include the offset from getItemOffsets, so the divider fills that
            // reserved strip. Translation keeps it attached while the item animates. Example:
            // bounds.bottom 300, translationY 0, dividerSize 2 gives top 298, bottom 300.
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - (dividerSize > 0 ? dividerSize : divider.getIntrinsicHeight());
            divider.setBounds(left + insets[0], top, right - insets[1], bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Unlike drawVertical, only GONE children are skipped; the view_tag_gone tag is not
            // checked here.
            boolean hasInvisible = child.getVisibility() == View.GONE;
            if (hasInvisible) {
                continue;
            }

            parent.getLayoutManager()
                    .getDecoratedBoundsWithMargins(child, bounds);
            // Divider ends at the right edge of the reserved strip and moves with translationX.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - (dividerSize > 0 ? dividerSize : divider.getIntrinsicWidth());
            divider.setBounds(left, top + insets[0], right, bottom - insets[1]);
            divider.draw(canvas);
        }
        canvas.restore();
    }
}
