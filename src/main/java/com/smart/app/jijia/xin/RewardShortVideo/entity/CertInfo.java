/*
 * Holds certificate details as plain public fields filled in by the caller. validityPeriod is
 * created with two empty slots, so both entries stay null until something assigns them.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import java.util.Arrays;
import java.util.Date;

public class CertInfo {
    public Date[] validityPeriod = new Date[2]; // 有效期
    public boolean isExpired;       // 证书是否已过期
    public String name;             // 签发用户名
    public String issuer;           // 签发机构
    public boolean isNotYetValid;   // 证书有效期尚未生效

    @Override
    public String toString() {
        return "CertInfo{" +
                "validityPeriod=" + Arrays.toString(validityPeriod) +
                ", isExpired=" + isExpired +
                ", name='" + name + '\'' +
                ", isNotYetValid=" + isNotYetValid +
                '}';
    }
}
