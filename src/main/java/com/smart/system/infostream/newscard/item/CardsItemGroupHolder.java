/*
 * Binds a group-image news card: a title, one large image, and two rows that reuse
 * CardsItemLeftTextRightImageHolder on their own sub-layouts. The constructor finds the views and
 * builds both nested holders with the same image manager, dark-mode flag and page. setNewsBean
 * fills the title and large image, passes the same bean to both rows, sets the bottom source and
 * label, then picks the read or unread title color. Text-size changes are forwarded to both nested
 * holders.
 */
package com.smart.system.infostream.newscard.item;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.smart.system.infostream.R;
import com.smart.system.infostream.SmartInfoPage;
import com.smart.system.infostream.SmartInfoWidgetParams;
import com.smart.system.infostream.common.util.FontCacheUtil;
import com.smart.system.infostream.entity.InfoStreamNewsBean;
import com.smart.system.infostream.entity.NewsCardItem;
import com.smart.system.infostream.listimageloader.BitmapDisplayManager;
import com.smart.system.infostream.listimageloader.BitmapDisplayView;
import com.smart.system.infostream.newscard.DarkModeHelper;

import java.util.List;

/**
 * 组图ViewHolder
 */

public class CardsItemGroupHolder extends CardsItemBaseViewHolder {
    private CardsItemImageView mImageView;
    private TextView mImageTitle;

    private CardsItemLeftTextRightImageHolder mUpRightImageHolder;
    private CardsItemLeftTextRightImageHolder mDownRightImageHolder;


    private final boolean mDarkMode;


    /**
     * The dark-mode flag is kept locally because setNewsBean needs it to choose the read or unread
     * title color.
     */
    public CardsItemGroupHolder(
            Context context,
            View itemView,
            BitmapDisplayManager bitmapDisplayManager,
            boolean darkMode,
            SmartInfoPage smartInfoPage) {
        super(context, itemView, bitmapDisplayManager, darkMode, smartInfoPage);

        mDarkMode = darkMode;
        mTitleTextView = itemView.findViewById(R.id.cards_item_group_title);
        mImageTitle = itemView.findViewById(R.id.cards_item_group_bigImage_title);
        mImageView = itemView.findViewById(R.id.cards_item_group_bigImage);
        CardsItemBottomLayout groupImage1 = itemView.findViewById(R.id.cards_item_group_textImage_upLayout);
        CardsItemBottomLayout groupImage2 = itemView.findViewById(R.id.cards_item_group_textImage_downLayout);

        mUpRightImageHolder = new CardsItemLeftTextRightImageHolder(
                mContext, groupImage1,
                bitmapDisplayManager, darkMode, smartInfoPage);
        mDownRightImageHolder = new CardsItemLeftTextRightImageHolder(
                mContext, groupImage2,
                bitmapDisplayManager, darkMode, smartInfoPage);

        // Card type tag for group-image cards, set after super so it overrides whatever the base
        // constructor leaves.
        mType = 8;

        FontCacheUtil.setTextAppearance(mTitleTextView,
                "fonts/Roboto-Light.ttf", context);
        FontCacheUtil.setTextAppearance(mImageTitle,
                "fonts/Roboto-Light.ttf", context);

    }

    /**
     * Only the large image is registered in the list passed in; the nested rows' images are not
     * added here.
     */
    @Override
    protected void addImageViews(List<BitmapDisplayView> mBitmapViewList) {
        mBitmapViewList.add(mImageView);
    }


    /**
     * Casts to InfoStreamNewsBean, so only that subtype may be bound here. The image list must
     * hold at least one entry, or get(0) throws. Both nested rows receive the same bean and
     * position as this card.
     */
    public void setNewsBean(NewsCardItem newsBean, final int position) {
        super.setNewsBean(newsBean, position);
        InfoStreamNewsBean infoStreamNewsBean = (InfoStreamNewsBean) newsBean;
        mTitleTextView.setText(infoStreamNewsBean.getTitle());

        mImageView.setImagePath((String) infoStreamNewsBean.getImages().get(0));

        mUpRightImageHolder.setNewsBean(infoStreamNewsBean, position);
        mDownRightImageHolder.setNewsBean(infoStreamNewsBean, position);

        //底部
        setBottomSource(infoStreamNewsBean.getOrigin());
        setBottomLabelText(infoStreamNewsBean.getLabel());
        // The label is shown only when it is non-null and non-empty; for example, a label of ""
        // hides it while the source stays visible.
        setLabelisVisible(infoStreamNewsBean.getLabel() != null && !infoStreamNewsBean.getLabel().isEmpty());
        setLabelColor(infoStreamNewsBean.getLabel());
        setImageViews();

        // Applied last, so the read or unread color overrides any earlier title color for this
        // bind.
        if (infoStreamNewsBean.isRead()) {
            DarkModeHelper.setAlreadlyReadTextColor(mContext, mTitleTextView, mDarkMode);

        } else {
            DarkModeHelper.setNoReadTextColor(mContext, mTitleTextView, mDarkMode);
        }
    }

    @Override
    public void setTitleColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    /**
     * Forwards the params to both nested rows as well, so their text matches the parent card's
     * size.
     */
    @Override
    public void setViewTextSize(SmartInfoWidgetParams params) {
        super.setViewTextSize(params);
        mUpRightImageHolder.setViewTextSize(params);
        mDownRightImageHolder.setViewTextSize(params);
    }
}
