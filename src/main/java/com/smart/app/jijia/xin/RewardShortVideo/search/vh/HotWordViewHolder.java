/*
 * Shows one hot word as a numbered row: the 1-based rank and the title from HotInfo. The first
 * three rows are colored red, orange and amber; later rows get a grey rank and a black title.
 */
package com.smart.app.jijia.xin.RewardShortVideo.search.vh;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.smart.app.jijia.xin.RewardShortVideo.R;
import com.smart.app.jijia.xin.RewardShortVideo.search.HotInfo;

import java.util.HashMap;

public class HotWordViewHolder extends BaseViewHolder<HotInfo> {
    private static final int[] rankColors = {0xffff0000, 0xffff7700, 0xffffbb00};
    /**
     * Maps label keys to the single characters 新, 热 and 爆. The bind method in this file does not
     * read it.
     */
    private static HashMap<String, String> wordLabels = new HashMap<>();

    static {
        wordLabels.put("new", "新");
        wordLabels.put("hot", "热");
        wordLabels.put("explode", "爆");
    }

    private TextView rankView;
    private TextView titleView;

    public HotWordViewHolder(@NonNull View itemView) {
        super(itemView);
        rankView = itemView.findViewById(R.id.tv_rank_indicator);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void onBindViewHolder(HotInfo item, int position) {
        super.onBindViewHolder(item,position);
        rankView.setText(String.valueOf(position + 1));
        titleView.setText(item.getTitle());
        // Every branch sets both colors, which a recycled holder needs so that a row moved below
        // rank 3 loses its highlight. Example: position 0 shows "1" with rank and title in red.
        if (position == 0) {
            rankView.setTextColor(rankColors[0]);
            titleView.setTextColor(rankColors[0]);
        } else if (position == 1) {
            rankView.setTextColor(rankColors[1]);
            titleView.setTextColor(rankColors[1]);
        } else if (position == 2) {
            rankView.setTextColor(rankColors[2]);
            titleView.setTextColor(rankColors[2]);
        } else {
            rankView.setTextColor(0xff656565);
            titleView.setTextColor(0xff000000);
        }
    }
}
