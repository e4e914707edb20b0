/*
 * Builds the list of tab entries from a CfgGetResponse, pairing each configured tab position with
 * the CrystalBall objects it references by id. fromResponse sets only typeId, the selected flag
 * and the ball list. Name, icons, drawable, the single crystalBall and the tag are left for
 * callers to fill through setters. isInternalPager reports whether the tag currently holds an
 * InternalPager.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;

import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CfgGetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一项 TabItem
 */
public class TabItem {
    public String name;
    public String iconNormal;
    public String iconDisabled;
    public String iconSelected;
    public boolean isSelected;
    public CrystalBall crystalBall;
    public BitmapDrawable iconDrawable;
    public List<CrystalBall> crystalBallList;
    public String typeId;

    /**
     * A free-form attachment whose runtime type decides what isInternalPager returns.
     */
    private Object tag;

    /**
     * Never returns null. A null response, or a missing cfg or tabItemList, yields an empty list.
     * A missing crystalBallList alone still yields tabs, each with an empty ball list.
     */
    public static List<TabItem> fromResponse(@Nullable CfgGetResponse response) {
        List<TabItem> list = new ArrayList<>();
        if (response == null) {
            return list;
        }
        // Balls are indexed by id so each tab's id list resolves with map lookups. If two balls
        // share an id, the later one in the response wins.
        Map<String, CrystalBall> crystalBallMap = new HashMap<>();
        List<CrystalBall> crystalBalls = response.crystalBallList;
        if (crystalBalls != null) {
            for (int i = 0; i < crystalBalls.size(); i++) {
                CrystalBall temp = crystalBalls.get(i);
                crystalBallMap.put(temp.id, temp);
            }
        }
        if (response.cfg == null || response.cfg.tabItemList == null) {
            return list;
        }

        for (int i = 0; i < response.cfg.tabItemList.size(); i++) {
            CfgGetResponse.CrystalBallPos pos = response.cfg.tabItemList.get(i);
            TabItem tabItem = new TabItem();
            tabItem.setTypeId(pos.typeId);
            // Only the value 1 marks a tab selected; 0, 2 or any other value leaves it unselected.
            tabItem.setSelected(pos.selected==1);

            List<CrystalBall> ballList = new ArrayList<>();
            if (pos.crystalBallIds != null) {
                for (int j = 0; j < pos.crystalBallIds.size(); j++) {
                    // Ids with no matching ball are dropped. For example, with ids [a, x, b] and
                    // only a and b known, the tab gets [a, b] in that order.
                    CrystalBall cr = crystalBallMap.get(pos.crystalBallIds.get(j));
                    if (cr != null) {
                        ballList.add(cr);
                    }
                }
            }
            tabItem.setCrystalBallList(ballList);
            list.add(tabItem);
        }
        return list;
    }

    public List<CrystalBall> getCrystalBallList() {
        return crystalBallList;
    }

    public String getName() {
        return name;
    }

    public CrystalBall getCrystalBall() {
        return crystalBall;
    }

    public Object getTag() {
        return tag;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isInternalPager() {
        return tag instanceof InternalPager;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCrystalBallList(List<CrystalBall> crystalBallList) {
        this.crystalBallList = crystalBallList;
    }

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setCrystalBall(CrystalBall crystalBall) {
        this.crystalBall = crystalBall;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTypeId(String typeId){
        this.typeId = typeId;
    }


    @Override
    public String toString() {
        return "TabItem{" +
                "name='" + name + '\'' +
                ", iconNormal='" + iconNormal + '\'' +
                ", iconSelected='" + iconSelected + '\'' +
                ", crystalBallList=" + crystalBallList +
                ", typeId=" + typeId +
                '}';
    }
}
