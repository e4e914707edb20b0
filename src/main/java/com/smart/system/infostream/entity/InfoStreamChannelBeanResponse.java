/*
 * Holds one channel entry that Gson deserializes from the server's channel list using short JSON
 * keys, plus local counters kept on the same object. Numeric fields start at -1 so an absent key
 * can be told apart from an explicit 0, and strings mostly start empty. The is...Channel
 * predicates classify the provider: each requires accessType 1 and then matches the cpKey string,
 * and three of them also accept a numeric accessCp code. supportEntry combines the entry content,
 * the entry index settings and a runtime SDK check to decide whether entry items can be inserted.
 */
package com.smart.system.infostream.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.smart.system.infostream.baiducpu.CpuChannel;
import com.smart.system.infostream.common.util.CommonUtils;
import com.smart.system.infostream.tt.DPHolder;

import java.io.Serializable;
import java.util.List;

/**
 * 服务端返回的资讯频道列表实体响应类
 */
public class InfoStreamChannelBeanResponse implements Serializable {


    /**
     * Defaults to "" rather than null, so isSameChannel can call equals on it when the key is
     * absent, unless setId later stores null.
     */
    @SerializedName("i" )
    private String id = "";
    @SerializedName("n" )
    private String name = "";
    @SerializedName("s" )
    private int sort = -1;
    /**
     * Access mode: every provider predicate below requires 1, isAccessTypeApi tests for 0, and -1
     * means the key was missing.
     */
    @SerializedName("at" )
    private int accessType = -1;
    //频道对应的cp
    @SerializedName("ac" )
    private int accessCp = -1;

    /**
     * Compared with fixed literals through "literal".equals(cpKey), so a null or unmatched key
     * makes a predicate return false instead of throwing.
     */
    @SerializedName("cp")
    private String cpKey = "";
    //频道对应的cp内频道id
    @SerializedName("sci")
    private String sdkChannelId = "";
    //广告位id
    @SerializedName("pid" )
    private String positionId = "default";
    //权重
    @SerializedName("w" )
    private int weight = -1;

    /**
     * Only exposed through its getter here; -1 marks an absent "wc" key.
     */
    @SerializedName("wc")
    private int weightCoefficient= -1;

    /**
     * Has no short JSON key and stays 0.0 until a caller stores a computed value through
     * setFinalWeight.
     */
    private double finalWeight;//权重最终值

    /**
     * 主频道大图插入列表广告
     */
    @SerializedName("lar")
    @Nullable
    private List<Integer> listADPositionIds;
    /**
     * 主频道大图插入列表广告广告位ID
     */
    @SerializedName("la")
    @Nullable
    private String listADPlaceId;
    /**
     * 进入详情页插入插屏广告广告ID
     */
    @SerializedName("ia")
    @Nullable
    private String interstitialADPlaceId;


    /**
     * 热词
     */
    private String hotWord;

    /**
     * 是否直接播放视频
     */
    @SerializedName("dp" )
    private int directPlay;

    /**
     * 是否自动播放视频
     */
    @SerializedName("apv" )
    private int autoPlayVideo;

    /**
     * 进入点入
     */
    @SerializedName("ic" )
    private EntryContent entryContent;

    /**
     * Filled only from JSON through its long keys, since it has getters and no setters;
     * supportEntry reads cp and contentIds (key "ctnId").
     */
    public static class EntryContent {

        @SerializedName("name")
        private String name;
        @SerializedName("cp")
        private String cp;
        @SerializedName("appId")
        private String appId;
        @SerializedName("adId")
        private String adId;
        @SerializedName("ctnId")
        private String contentIds;

        public String getName() {
            return name;
        }

        public String getCp() {
            return cp;
        }

        public String getAppId() {
            return appId;
        }

        public String getAdId() {
            return adId;
        }

        public String getContentIds() {
            return contentIds;
        }
    }

    //点入插入起始位置
    @SerializedName("is" )
    private int entryFirstIndex = -1;

    //点入插入间隔
    @SerializedName("ii" )
    private int entryIndexInterval = -1;

    /**
     * 视频标题显示样式
     */
    @SerializedName("vs")
    private int videoTitleStyle = -1;

    /**
     * 视频频道底部Banner的广告位ID
     */
    @SerializedName("vba")
    private String videoBottomAdId;

    // ===============================本地统计信息====================================

    /**
     * 进入该频道次数,默认0
     */
    private int reqCount = 0;

    /**
     * 该频道分页次数,默认0,每次获取即加1
     */
    private int page = 0;

    /**
     * SDK credential strings mapped from the "pms" object; each defaults to "" so getters return
     * non-null unless a setter stores null.
     */
    public static class SDKBean implements Serializable {
        @SerializedName("ak" )
        private String ak = "";
        @SerializedName("sk" )
        private String sk = "";
        @SerializedName("appSid" )
        private String appSid = "";
        @SerializedName("TTAppId" )
        private String TTAppId = "";
        @SerializedName("appid" )
        private String appid = "";
        //快手appId
        @SerializedName("KsAppId" )
        private String KsAppId = "";

        public void setAk(String ak) {
            this.ak = ak;
        }

        public String getTTAppId() {
            return TTAppId;
        }

        public String getKsAppId() {
            return KsAppId;
        }

        public void setSk(String sk) {
            this.sk = sk;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAk() {
            return ak;
        }

        public String getSk() {
            return sk;
        }

        public String getAppSid() {
            return appSid;
        }

        public String getAppid() {
            return appid;
        }

        @Override
        public String toString() {
            return "SDKBean{" +
                    "ak='" + ak + '\'' +
                    ", sk='" + sk + '\'' +
                    ", appSid='" + appSid + '\'' +
                    ", TTAppId='" + TTAppId + '\'' +
                    ", appid='" + appid + '\'' +
                    '}';
        }
    }


    /**
     * Stays null when the response has no "pms" key, until getSDKBean fills it.
     */
    @SerializedName("pms" )
    private SDKBean SDKBean;

    /**
     * Creates the bean lazily so callers always get an instance: with no "pms" in the JSON, the
     * first call stores a bean whose fields are all "", and later calls return that same object.
     */
    public SDKBean getSDKBean() {
        if (SDKBean == null) {
            SDKBean = new SDKBean();
        }
        return SDKBean;
    }

    public void setSDKBean(SDKBean SDKBean) {
        this.SDKBean = SDKBean;
    }

    public int getDirectPlay() {
        return directPlay;
    }

    /**
     * Only the value 1 counts as true; the int default 0, used when "apv" is absent, and any other
     * number give false.
     */
    public boolean isAutoPlayVideo() {
        return autoPlayVideo == 1;
    }

    public void setDirectPlay(int directPlay) {
        this.directPlay = directPlay;
    }

    /**
     * Same rule as isAutoPlayVideo, applied to "dp": only 1 means a direct-play channel.
     */
    public boolean isDirPlayChannel(){
        return directPlay == 1;
    }

    public String getHotWord() {
        return hotWord;
    }

    public void setHotWord(String hotWord) {
        this.hotWord = hotWord;
    }

    public int getWeight() {
        return weight;
    }

    public int getWeightCoefficient() {
        return weightCoefficient;
    }

    public double getFinalWeight() {
        return finalWeight;
    }

    public void setFinalWeight(double finalWeight) {
        this.finalWeight = finalWeight;
    }

    @Nullable
    public List<Integer> getListADPositionIds() {
        return listADPositionIds;
    }

    public void setListADPositionIds(@Nullable List<Integer> listADPositionIds) {
        this.listADPositionIds = listADPositionIds;
    }

    @Nullable
    public String getListADPlaceId() {
        return listADPlaceId;
    }

    public void setListADPlaceId(@Nullable String listADPlaceId) {
        this.listADPlaceId = listADPlaceId;
    }

    @Nullable
    public String getInterstitialADPlaceId() {
        return interstitialADPlaceId;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }

    public int getAccessType() {
        return accessType;
    }

    public int getAccessCp() {
        return accessCp;
    }

    public String getCpKey() {
        return cpKey;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    public int getReqCount() {
        return reqCount;
    }

    public void setReqCount(int reqCount) {
        this.reqCount = reqCount;
    }

    /**
     * Post-increment returns the current count and then advances it: the first call returns 0, the
     * second 1, so each call uses up one page number.
     */
    public int getPage() {
        return page++;
    }

    public int getEntryFirstIndex() {
        return entryFirstIndex;
    }

    public int getEntryIndexInterval() {
        return entryIndexInterval;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    public int getVideoTitleStyle() {
        return videoTitleStyle;
    }

    public String getVideoBottomAdId() {
        return videoBottomAdId;
    }

    public void setVideoTitleStyle(int videoTitleStyle) {
        this.videoTitleStyle = videoTitleStyle;
    }

    /**
     * All six conditions must hold. Both indexes default to -1, so "is" and "ii" must both arrive
     * as 0 or more. Example: cp "chuanshanjia", ctnId non-empty, is=0, ii=3 gives true only when
     * DPHolder reports the SDK as supported. A null cp fails the literal-first equals.
     */
    public boolean supportEntry() {
        EntryContent entryContent = this.getEntryContent();
        if (entryContent != null
                && !TextUtils.isEmpty(entryContent.getContentIds())
                && getEntryIndexInterval() >= 0 //ii
                && getEntryFirstIndex() >= 0    //is
                && "chuanshanjia".equals(entryContent.getCp())
                && DPHolder.getInstance().isSupportDpSdk()) {
            return true;
        }
        return false;
    }

    public String getSdkChannelId() {
        return sdkChannelId;
    }

    public void setSdkChannelId(String sdkChannelId) {
        this.sdkChannelId = sdkChannelId;
    }

    public EntryContent getEntryContent() {
        return entryContent;
    }

    /**
     * The parentheses make accessType == 1 apply to both alternatives, so code 14 with accessType
     * 0 is not a match.
     */
    public boolean isBDChannel() {
        return (getAccessCp() == 14
                || "xiaodushipin".equals(getCpKey()))
                && getAccessType() == 1;
    }

    public boolean isBdCpuVideoChannel() {
        return (getAccessCp() == 33
                || "baidu-shuban".equals(getCpKey()))
                && getAccessType() == 1;
    }

    /**
     * 百度原生
     */
    public boolean isBdCpuNativeChannel() {
        return (getAccessCp() == 34
                   || "baidu-yuansheng".equals(getCpKey()))
                && getAccessType() == 1;
    }

    /**
     * 判断是否是热词频道
     */
    public boolean isHotWordChannel() {
        // Only native-type channels qualify. The channel id is parsed with a fallback of 0, so a
        // non-numeric or empty id is compared as 0 against the hot channel's value.
        if(isBdCpuNativeChannel()) {
            int value = CommonUtils.parseInt(getSdkChannelId(), 0);
            return value == CpuChannel.CHANNEL_HOT.getValue();
        }
        return false;
    }

    /**
     * 百度小说频道
     */
    public boolean isBdCpuNovelChannel() {
        // Matches by cpKey alone, with no numeric accessCp alternative.
        return "baidu-xiaoshuo".equals(getCpKey()) && getAccessType() == 1;
    }


    /**
     * 穿山甲小视频频道
     */
    public boolean isTTSmallVideoChannel() {
        return "chuanshanjia-xiaoshipin".equals(getCpKey()) && getAccessType() == 1;
    }

    /**
     * 穿山甲新闻频道
     */
    public boolean isTTNewsContentChannel() {
        return ("chuanshanjia-tuwen".equals(getCpKey())
                || "chuanshanjia-shipin".equals(getCpKey()))
                && getAccessType() == 1;
    }

    /**
     * 穿山甲小说频道
     */
    public boolean isTTNovelChannel() {
        return "chuanshanjia-xiaoshuo".equals(getCpKey()) && getAccessType() == 1;
    }

    /**
     * Tests accessType 0, while the provider predicates require 1, so a channel never satisfies
     * both.
     */
    public boolean isAccessTypeApi() {
        return getAccessType() == 0;
    }

    /**
     * Compares with an InfoStreamChannelBean by id, name and sort. equals is called on this
     * object's values, so this id and name must be non-null; the other bean's may be null and then
     * simply give false.
     */
    public boolean isSameChannel(InfoStreamChannelBean newBean) {
        return this.getId().equals(newBean.getId())
                && this.getName().equals(newBean.getName())
                && this.getSort() == newBean.getSort();
    }

    public void setAccessCp(int accessCp) {
        this.accessCp = accessCp;
    }


    @Override
    public String toString() {

        // Covers ids, provider, weights, ad slots and directPlay for logging; entry, SDK and local
        // counter fields are not included.
        return InfoStreamChannelBeanResponse.class.getSimpleName()
                + " { id=" + getId()
                + " name=" + getName()
                + " sort=" + getSort()
                + " accessType=" + getAccessType()
                + " accessCp=" + getAccessCp()
                + " cpKey=" + getCpKey()
                + " sdkChannelId=" + getSdkChannelId()
                + " positionId=" + getPositionId()
                + " weight=" + getWeight()
                + " weightCoefficient=" + getWeightCoefficient()
                + " finalWeight=" + getFinalWeight()
                + " listADPositionIds=" + getListADPositionIds()
                + " listADPlaceId=" + getListADPlaceId()
                + " interstitialADPlaceId=" + getInterstitialADPlaceId()
                + " directPlay=" + getDirectPlay()
                + " } ";
    }
}
