/*
 * View holder for the refresh card, whose type 12 matches RefreshBean's dataType. It finds its
 * text, image and background views, hides the shared bottom layout when bound, and has no images
 * to load and no title color to apply. A touch listener on the background layout changes the text
 * color while the layout is pressed and restores the normal color on release or cancel.
 */
package com.smart.system.infostream.newscard.item;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.system.infostream.R;
import com.smart.system.infostream.SmartInfoPage;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.util.FontCacheUtil;
import com.smart.system.infostream.entity.NewsCardItem;
import com.smart.system.infostream.listimageloader.BitmapDisplayManager;
import com.smart.system.infostream.listimageloader.BitmapDisplayView;

import java.util.List;

/**
 * 刷新卡片ViewHolder
 */

public class CardsItemRefreshHolder extends CardsItemBaseViewHolder {
    private static final String TAG = "CardsItemRefreshHolder";

    private TextView mTextView;

    private ImageView mImageView;
    private CardsItemBackgroudLayout mItemBackgroudLayout;


    public CardsItemRefreshHolder(Context context, View itemView,
                                  BitmapDisplayManager bitmapDisplayManager,
                                  boolean darkMode,
                                  SmartInfoPage smartInfoPage) {
        super(context, itemView, bitmapDisplayManager, darkMode, smartInfoPage);

        mTextView = (TextView) itemView.findViewById(R.id.cards_item_refresh_textView);
        mImageView = itemView.findViewById(R.id.cards_item_refresh_imageView);
        mItemBackgroudLayout = itemView.findViewById(R.id.card_item_refresh_background_layout);

        // 12 is the same value RefreshBean assigns to dataType, which ties this holder to that
        // item.
        mType = 12;

        setBackgroundOnTouchListener();

        FontCacheUtil.setTextAppearance(mTextView,
                "fonts/Roboto-Light.ttf", context);

    }


    /**
     * Press feedback: ACTION_DOWN sets the pressed text color, and both ACTION_UP and
     * ACTION_CANCEL restore the normal color, so a drag that is cancelled does not leave the text
     * in the pressed color.
     */
    private void setBackgroundOnTouchListener() {
        mItemBackgroudLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTextView.setTextColor(mContext.getResources().getColor(R.color.smart_info_card_item_refresh_text_down));
                        break;
                    case MotionEvent.ACTION_UP:
                        mTextView.setTextColor(mContext.getResources().getColor(R.color.smart_info_card_item_refresh_text_normal));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mTextView.setTextColor(mContext.getResources().getColor(R.color.smart_info_card_item_refresh_text_normal));
                        break;
                }
                // Returns false so the touch is not consumed here and the layout's own touch
                // handling still runs after the color change.
                return false;
            }
        });
    }


    /**
     * Left empty: the refresh card registers no images with the bitmap loader.
     */
    @Override
    protected void addImageViews(List<BitmapDisplayView> mBitmapViewList) {

    }

    /**
     * Left empty: the card has no title to recolor.
     */
    @Override
    public void setTitleColor(int color) {

    }


    /**
     * Hides the bottom source and label strip after the base bind, then logs the image's
     * visibility for debugging.
     */
    public void setNewsBean(NewsCardItem newsBean, final int position) {
        super.setNewsBean(newsBean, position);
        setBottomLayoutVisible(false);
        DebugLogUtil.e(TAG, "refresh imageView visible is " + String.valueOf(mImageView.getVisibility()));

    }
}
