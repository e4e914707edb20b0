/*
 * Serializable channel model whose scalar fields Gson fills from short JSON keys, plus a list of
 * child data sources (InfoStreamChannelBeanResponse) attached with addChannel. Most channel-type
 * checks delegate to the first child, and isNativeContent makes several of them return false. To
 * pick a source, getNextDataSourceByWeight ranks the children by a weight that decays with each
 * request, and recordChildChannelCount raises a child's request count so the next ranking reflects
 * it. The bean also keeps mutable paging and round-robin counters, so getPage and
 * getNextTTContentId change state on each call.
 */
package com.smart.system.infostream.entity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.smart.system.infostream.baiducpu.CpuChannel;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc   : 频道model
 */

public class InfoStreamChannelBean implements Serializable {

    public static final String TAG = "InfoStreamChannelBean";
    public static final int ACCESS_TYPE_API = 0;

    public static final int ACCESS_TYPE_SDK = 1;

    public static final int VIDEO_TITLE_EXTERNAL_WIDTH_WRAP_CONTENT = 1;         // 视频标题在外部，宽度wrap_content
    public static final int VIDEO_TITLE_EXTERNAL_WIDTH_MATCH_SCREEN = 2;         // 视频标题在外部，宽度match_screen
    public static final int VIDEO_TITLE_INTERNAL_WIDTH_WRAP_CONTENT = 3;         // 视频标题在内部，宽度wrap_content
    public static final int VIDEO_TITLE_INTERNAL_WIDTH_MATCH_SCREEN = 4;         // 视频标题在内部，宽度match_screen

    /**
     * 原有信息流内容频道，为true时各子频道类型判断部分返回false
     */
    private boolean isNativeContent;

    /**
     * The flag is honoured by isBDChannel, isBdCpuNovelChannel, isBdCpuVideoChannel and
     * isTTNovelChannel. isTTNewsContentChannel, isTTSmallVideoChannel and isHotWordChannel consult
     * the first child regardless.
     */
    public boolean isNativeContent() {
        return isNativeContent;
    }

    public void setNativeContent(boolean nativeContent) {
        isNativeContent = nativeContent;
    }

    /**
     * Field initializers act as defaults when a key is missing from the JSON. id and name start as
     * empty strings, which isSameChannel calls equals on.
     */
    @SerializedName("i")
    private String id = "";

    @SerializedName("n")
    private String name = "";

    /**
     * sort stays -1 unless the JSON or setSort supplies a value; it is one of the three fields
     * isSameChannel compares.
     */
    @SerializedName("s")
    private int sort = -1;

    @SerializedName("pid")
    private String positionId = "default"; // 信息流广告位ID

    @SerializedName("la")
    @Nullable
    private String listADPlaceId;

    @SerializedName("ia")
    @Nullable
    private String interstitialADPlaceId; // 插屏广告位ID

    @SerializedName("lar")
    @Nullable
    private List<Integer> listADPositionIds;

    /**
     * Only the value 1 counts as direct play in isDirPlayChannel; 0 and any other value mean no.
     */
    @SerializedName("dp")
    private int directPlay;

    @SerializedName("vs")
    private int videoLayoutStyle = VIDEO_TITLE_EXTERNAL_WIDTH_WRAP_CONTENT; // 视频标题样式

    @SerializedName("vba")
    @Nullable
    private String videoBottomAdId;

    private boolean mIsAutoPlayVideo;

    /**
     * Ordered child sources. Index 0 decides the channel-type checks and is what getFirstChannel
     * returns, so insertion order through addChannel matters.
     */
    private List<InfoStreamChannelBeanResponse> mChildChannels = new ArrayList<>();

    /**
     * Next page number handed out by getPage; nothing here resets it.
     */
    private int page = 0;

    /**
     * Content ids cycled by getNextTTContentId; null until setTTContentIds, which keeps the given
     * list by reference.
     */
    private List<Long> mTTContentIds = null;

    /**
     * Counts handed-out content ids; it is taken modulo the list size, so it keeps rising while
     * the position wraps.
     */
    private int lastEntryIndex = 0;

    /**
     * Joins id, access CP, access type and SDK channel id with no delimiter, so the key depends on
     * the exact string forms of all four values.
     */
    public static String generateKey(InfoStreamChannelBeanResponse infoStreamChannelBeanResponse) {
        return infoStreamChannelBeanResponse.getId() + infoStreamChannelBeanResponse.getAccessCp()
                + infoStreamChannelBeanResponse.getAccessType() + infoStreamChannelBeanResponse.getSdkChannelId();
    }

    public void addChannel(InfoStreamChannelBeanResponse infoStreamChannelBeanResponse) {
        mChildChannels.add(infoStreamChannelBeanResponse);
    }

    public void setDirectPlay(int directPlay) {
        this.directPlay = directPlay;
    }

    public int getChannelSize() {
        return mChildChannels.size();
    }

    public List<InfoStreamChannelBeanResponse> getChildChannel() {
        return mChildChannels;
    }

    /**
     * Throws IndexOutOfBoundsException when no child has been added, so callers must check
     * getChannelSize first.
     */
    public InfoStreamChannelBeanResponse getFirstChannel() {
        return mChildChannels.get(0);
    }

    public String getId() {
        return id;
    }

    @Nullable
    public String getInterstitialADPlaceId() {
        return interstitialADPlaceId;
    }

    @Nullable
    public String getListADPlaceId() {
        return listADPlaceId;
    }

    @Nullable
    public List<Integer> getListADPositionIds() {
        return listADPositionIds;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public List<InfoStreamChannelBeanResponse> getNextDataSourceByWeight() {
        // Each child's final weight is weight * (weightCoefficient / 100) ^ reqCount. For example,
        // weight 100, coefficient 50 and 2 recorded requests give 100 * 0.5^2 = 25, so with a
        // coefficient below 100 each request ranks a source lower.
        int size = mChildChannels.size();
        // The ranking is done on a copy, so mChildChannels keeps its order and getFirstChannel its
        // result, while finalWeight is written onto the shared child objects.
        List<InfoStreamChannelBeanResponse> result = new ArrayList<>(mChildChannels);
        // With zero or one child the copy is returned unsorted and final weights are not
        // recomputed.
        if (size > 1) {

            for (int i = 0; i < size; i++) {
                InfoStreamChannelBeanResponse infoStreamChannelBeanResponse = mChildChannels.get(i);
                int count = infoStreamChannelBeanResponse.getReqCount();
                double value = infoStreamChannelBeanResponse.getWeight() * Math.pow(infoStreamChannelBeanResponse.getWeightCoefficient()/100f, count);
                DebugLogUtil.d(TAG, "getNextDataSourceByWeight " + infoStreamChannelBeanResponse + ", count:" + count + ", value:" + value);
                infoStreamChannelBeanResponse.setFinalWeight(value);
            }

            // sort desc :根据权重由大到小排列
            Collections.sort(result, new Comparator<InfoStreamChannelBeanResponse>() {
                @Override
                public int compare(InfoStreamChannelBeanResponse lhs, InfoStreamChannelBeanResponse rhs) {
                    // Higher final weight sorts first; the comparator never returns 0, so children
                    // with equal final weight get no fixed relative order.
                    if (lhs.getFinalWeight() > rhs.getFinalWeight()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }
        DebugLogUtil.d(TAG, "getNextDataSourceByWeight result:" + result);
        return result;
    }

    /**
     * 轮流取下一个头条内容id，没有时返回0
     * @return
     */
    public long getNextTTContentId() {
        // Returns 0 while the list is null or empty. Otherwise it cycles: with 3 ids and
        // lastEntryIndex 4 it returns the id at position 1 and moves the index to 5.
        long id = 0;
        if (!CommonUtils.isEmpty(mTTContentIds)) {
            int pos = lastEntryIndex % mTTContentIds.size();
            id = mTTContentIds.get(pos);
            lastEntryIndex++;
        }
        return id;
    }

    /**
     * Post-increment returns the current page and then advances, so the first call gives 0 and the
     * next 1; every call consumes a page, even one made only to read it.
     */
    public int getPage() {
        return page++;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getSort() {
        return sort;
    }

    public List<Long> getTTContentIds() {
        return mTTContentIds;
    }

    @Nullable
    public String getVideoBottomAdId() {
        return videoBottomAdId;
    }

    public int getVideoLayoutStyle() {
        return videoLayoutStyle;
    }

    public boolean isAutoPlayVideo() {
        return mIsAutoPlayVideo;
    }

    public boolean isBDChannel() {
        // Delegates to the first child; the result is false when no child exists or the channel is
        // marked native content.
        if (!isNativeContent && getChannelSize() > 0) {
           return mChildChannels.get(0).isBDChannel();
        }
        return false;
    }

    public boolean isBdCpuNovelChannel() {
        if (!isNativeContent && getChannelSize() > 0) {
            return mChildChannels.get(0).isBdCpuNovelChannel();
        }
        return false;
    }

    public boolean isBdCpuVideoChannel() {
        if (!isNativeContent && getChannelSize() > 0) {
            return mChildChannels.get(0).isBdCpuVideoChannel();
        }
        return false;
    }

    public boolean isDirPlayChannel() {
        return directPlay == 1;
    }

    /**
     * 判断是否百度热点频道
     *
     * @return
     */
    public boolean isHotWordChannel() {
        // Unlike the other type checks this one has no size guard, so it throws through
        // getFirstChannel when there are no children. It needs a first child with
        // isBdCpuNativeChannel true whose SDK channel id, parsed with fallback 0, equals
        // CpuChannel.CHANNEL_HOT's value.
        InfoStreamChannelBeanResponse childChannelBean = getFirstChannel();
        return childChannelBean.isBdCpuNativeChannel()
                && CommonUtils.parseInt(childChannelBean.getSdkChannelId(), 0) == CpuChannel.CHANNEL_HOT.getValue();
    }

    public boolean isSameChannel(InfoStreamChannelBean channelBean) {
        // Compares only id, name and sort, ignoring ad settings and child sources; a null argument
        // throws NullPointerException.
        return id.equals(channelBean.getId()) && name.equals(channelBean.getName()) && sort == channelBean.getSort();
    }

    public boolean isTTNewsContentChannel() {
        // Does not consult isNativeContent, so a native-content channel still reports its first
        // child's type.
        if (getChannelSize() > 0) {
            return mChildChannels.get(0).isTTNewsContentChannel();
        }
        return false;
    }

    public boolean isTTNovelChannel() {
        if (!isNativeContent && getChannelSize() > 0) {
            return mChildChannels.get(0).isTTNovelChannel();
        }
        return false;
    }

    public boolean isTTSmallVideoChannel() {
        if (getChannelSize() > 0) {
            return mChildChannels.get(0).isTTSmallVideoChannel();
        }
        return false;
    }

    /**
     * 子频道请求次数加一
     *
     * @param context
     * @param channelBean
     */
    public void recordChildChannelCount(Context context, InfoStreamChannelBeanResponse channelBean) {
        // The context argument is not used. The raised reqCount becomes the exponent in the next
        // getNextDataSourceByWeight call for this child.
        DebugLogUtil.d(TAG, "recordChildChannelCount " + channelBean);
        channelBean.setReqCount(channelBean.getReqCount() + 1);
    }

    public void setAutoPlayVideo(boolean mIsAutoPlayVideo) {
        this.mIsAutoPlayVideo = mIsAutoPlayVideo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterstitialADPlaceId(@Nullable String interstitialADPlaceId) {
        this.interstitialADPlaceId = interstitialADPlaceId;
    }

    public void setListADPlaceId(@Nullable String listADPlaceId) {
        this.listADPlaceId = listADPlaceId;
    }

    public void setListADPositionIds(@Nullable List<Integer> listADPositionIds) {
        this.listADPositionIds = listADPositionIds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTTContentIds(List<Long> ttContentIds) {
        mTTContentIds = ttContentIds;
    }

    public void setVideoBottomAdId(String videoBottomAdId) {
        this.videoBottomAdId = videoBottomAdId;
    }

    public void setVideoLayoutStyle(int videoLayoutStyle) {
        this.videoLayoutStyle = videoLayoutStyle;
    }

    @Override
    public String toString() {
        return InfoStreamChannelBean.class.getSimpleName()
                + " { id=" + id +
                " name=" + name +
                " sort=" + sort +
                " positionId=" + positionId +
                " listADPositionIds=" + listADPositionIds +
                " listADPlaceId=" + listADPlaceId +
                " interstitialADPlaceId=" + interstitialADPlaceId +
                " directPlay=" + directPlay +
                " mChildChannels=" + mChildChannels +
                " } ";
    }

    /**
     * True only for the four VIDEO_TITLE_* constants 1 to 4; any other value, including 0, is
     * rejected.
     */
    public static boolean isValidVideoLayoutStyle(int value) {
        return value == VIDEO_TITLE_EXTERNAL_WIDTH_WRAP_CONTENT
                || value == VIDEO_TITLE_EXTERNAL_WIDTH_MATCH_SCREEN
                || value == VIDEO_TITLE_INTERNAL_WIDTH_WRAP_CONTENT
                || value == VIDEO_TITLE_INTERNAL_WIDTH_MATCH_SCREEN;
    }

}
