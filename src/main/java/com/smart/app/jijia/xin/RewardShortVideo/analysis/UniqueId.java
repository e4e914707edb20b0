/*
 * Holds the device identifiers used by the activation uploads and gives them value equality.
 * isEmpty looks only at imei and oaid, so an instance with only androidId set still counts as
 * empty, while equals and hashCode also compare androidId.
 */
package com.smart.app.jijia.xin.RewardShortVideo.analysis;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Objects;

public class UniqueId {
    @Nullable public String imei;
    @Nullable public String oaid;
    @Nullable public String androidId;

    public UniqueId() {
    }

    /**
     * Copies the three references; passing null throws NullPointerException.
     */
    public UniqueId(UniqueId id) {
        this.imei = id.imei;
        this.oaid = id.oaid;
        this.androidId = id.androidId;
    }

    @Nullable
    public String getImei() {
        return imei;
    }

    @Nullable
    public String getOaid() {
        return oaid;
    }

    /**
     * 是否是{@link #imei}和{@link #oaid}都是空
     */
    public boolean isEmpty() {
        // TextUtils.isEmpty treats null and "" alike, so imei "" with oaid null counts as empty.
        return TextUtils.isEmpty(imei) && TextUtils.isEmpty(oaid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UniqueId that = (UniqueId) o;
        return Objects.equals(imei, that.imei) && Objects.equals(oaid, that.oaid) && Objects.equals(androidId, that.androidId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(imei, oaid, androidId);
    }

    @Override
    public String toString() {
        return "UniqueId{" + "imei='" + imei + '\'' + ", oaid='" + oaid + '\'' + ", androidId='" + androidId + '\'' + '}';
    }
}
