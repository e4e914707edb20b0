/*
 * Gson model of one entry with an id, a name, a deeplink and icon strings. The normal and selected
 * icons each have a paired Md5 string, and iconDef is a further icon field. The class has no logic
 * beyond toString.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class CrystalBall {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("iconNormal")
    public String iconNormal;
    @Expose
    @SerializedName("iconNormalMd5")
    public String iconNormalMd5;
    @Expose
    @SerializedName("iconSelected")
    public String iconSelected;
    @Expose
    @SerializedName("iconSelectedMd5")
    public String iconSelectedMd5;
    @Expose
    @SerializedName("deeplink")
    public String deeplink;
    @Expose
    @SerializedName("iconDef")
    public String iconDef;

    /**
     * Prints id, name, the two icons and deeplink; the Md5 strings and iconDef are left out.
     */
    @Override
    public String toString() {
        return "CrystalBall{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", iconNormal='" + iconNormal + '\'' +
                ", iconSelected='" + iconSelected + '\'' +
                ", deeplink='" + deeplink + '\'' +
                '}';
    }
}
