/*
 * Describes a page target by URI authority and path, with two status flags. The constructor sets
 * only those four fields, so typeId and deeplink stay null until their setters run. toString
 * prints neither flag.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

/**
 * 页面信息 及对应 typeId
 */
public class InternalPager {
    public String uriAuthority;
    public String uriPath;
    public String typeId;
    public String deeplink;
    public boolean isValid;                 // 当前 deeplink 是否有效
    public boolean isAvailable;               // 当前 deeplink 是否可用

    /**
     * The argument order puts isAvailable before isValid, which is the reverse of the field order.
     */
    public InternalPager(String uriAuthority, String uriPath, boolean isAvailable, boolean isValid){
        this.uriAuthority = uriAuthority;
        this.uriPath = uriPath;
        this.isAvailable = isAvailable;
        this.isValid = isValid;
    }
    public String getDeeplink() {
        return this.deeplink;
    }

    public void setDeeplink(String url) {
        this.deeplink = url;
    }
    public void setTypeId(String typeId){
        this.typeId = typeId;
    }

    @Override
    public String toString() {
        return "InternalPager{" +
                "uriAuthority='" + uriAuthority + '\'' +
                ", uriPath='" + uriPath + '\'' +
                ", typeId='" + typeId + '\'' +
                ", deeplink=" + deeplink +
                '}';
    }
}
