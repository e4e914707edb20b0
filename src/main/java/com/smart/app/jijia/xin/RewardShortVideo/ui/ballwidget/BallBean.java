/*
 * Gson model of one floating ball, plus two run-time fields that the ball logic fills in. The
 * @Expose fields come from the server config. The transient fields are skipped by Gson and left
 * out of equals and hashCode. So two beans with the same config compare equal whatever their
 * computed state.
 */
package com.smart.app.jijia.xin.RewardShortVideo.ui.ballwidget;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * One home floating ball of the server config (cfg.balls). Type 1 is a merchant ball (deeplink,
 * animUrl or imageUrl), 2 the weather ball, 3 WeChat customer service. The valid period and the
 * deeplink flag are worked out at run time (BallUtils.checkPeriodAndDeeplink) and never stored.
 */
@Keep
public class BallBean {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("deeplink")
    private String deeplink;
    @Expose
    @SerializedName("animUrl")
    private String animUrl;
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("wxCorpId")
    private String wxCorpId;
    @Expose
    @SerializedName("wxCustomerServiceUrl")
    private String wxCustomerServiceUrl;
    @Expose
    @SerializedName("periods")
    private List<BallPeriod> periods;

    /**
     * Boxed so that null means not set yet, as distinct from false; the setter takes a primitive,
     * so once set it never goes back to null.
     */
    private transient Boolean deeplinkEnable;
    /**
     * The period now in force, or null; setVailPeriod accepts null to clear it.
     */
    private transient BallPeriod vailPeriod;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public String getWxCustomerServiceUrl() {
        return wxCustomerServiceUrl;
    }

    public List<BallPeriod> getPeriods() {
        return periods;
    }

    @Nullable
    public Boolean getDeeplinkEnable() {
        return deeplinkEnable;
    }

    public void setDeeplinkEnable(boolean deeplinkEnable) {
        this.deeplinkEnable = deeplinkEnable;
    }

    @Nullable
    public BallPeriod getVailPeriod() {
        return vailPeriod;
    }

    public void setVailPeriod(@Nullable BallPeriod vailPeriod) {
        this.vailPeriod = vailPeriod;
    }

    /**
     * Config fields only, in a fixed order; equals and hashCode both use this array, so they stay
     * consistent. periods is compared with List.equals, which relies on BallPeriod.equals.
     */
    private Object[] content() {
        return new Object[]{id, name, type, deeplink, animUrl, imageUrl, wxCorpId, wxCustomerServiceUrl, periods};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BallBean && Arrays.equals(content(), ((BallBean) o).content());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(content());
    }

    @Override
    public String toString() {
        // The text leaves out animUrl, imageUrl and the WeChat fields, but includes the two
        // computed fields.
        return "BallBean{id=" + id + ", name=" + name + ", type=" + type + ", deeplink=" + deeplink
                + ", periods=" + periods + ", vailPeriod=" + vailPeriod + ", deeplinkEnable=" + deeplinkEnable + '}';
    }
}
