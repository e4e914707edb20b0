/*
 * Builds request URLs for the network layer by joining a domain, a caller-supplied path, a fixed
 * block of device parameters and optional extra parameters. The three-argument makeUrl resolves
 * the domain through getDomainUrl, which picks the test or production domain and then lets
 * AppConstants.getServerUrl override scheme, host and port. The four-argument overload takes the
 * domain as given and skips that step. Both overloads then append getBaseParamsUrl and, if any,
 * the caller's parameters, all form-encoded as UTF-8.
 */
package com.smart.system.infostream.common.network;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.infostream.common.data.AppConstants;
import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.debug.EnvironmentConfig;
import com.smart.system.infostream.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * desc   : url合成
 */

public class MakeUrlHelper {

    //渠道
    public static final String CHANNEL = "ch";
    //设备名 ,原始的设备名
    public static final String DEVICE_NAME = "dn";
    //语言， 原Locale.getDefault().getLanguage()
    public static final String LANGUAGE = "lan";
    //运营商mcc
    public static final String MCC = "mcc";
    //dex版本号
    public static final String DEX_VERSION = "dv";
    //请求来源
    private static final String REQUEST_FROM = "f";
    private static final String TAG = "MakeUrlHelper";
    private static final String TEST_VERSION = "edit_version_1.0";

    /**
     * Produces the common query string in the fixed order ch, dn, lan, mcc, f, each value
     * form-encoded in UTF-8, e.g. ch=<channel>&dn=<device>&lan=<language>&mcc=<mcc>&f=8010000. It
     * starts with no '?' or '&', so whatever precedes it must supply the separator.
     */
    private static String getBaseParamsUrl(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair(CHANNEL, DataCache.getChannel()));
        params.add(new BasicNameValuePair(DEVICE_NAME, getDeviceName()));
        params.add(new BasicNameValuePair(LANGUAGE, Locale.getDefault().getLanguage()));
        params.add(new BasicNameValuePair(MCC, DataCache.getMcc(context)));
        params.add(new BasicNameValuePair(REQUEST_FROM, String.valueOf(8010000)));
        return URLEncodedUtils.format(params, "utf-8");

    }

    /**
     * Returns the fixed TEST_VERSION string while EnvironmentConfig.testGetWallpaperImmediately()
     * is true, otherwise the version name cached in DataCache; the chosen mode is logged on every
     * call.
     */
    public static String getVersionName(Context context){
        boolean isImmediately = EnvironmentConfig.testGetWallpaperImmediately();
        DebugLogUtil.d(TAG, "selectionVersion isImmediately:" + isImmediately);
        return isImmediately ? TEST_VERSION : DataCache.getVersionName(context);
    }

    private static String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    /**
     * 优先取测试环境sd卡指定json
     */
    private static String getDomainUrl(Context context) {
        //TODO 测试服 正式服 切换TAG
        String tag = "";
        String url = "";

        // tag is always empty here, so this branch always runs: an SD-card test configuration
        // selects TEST_DOMAIN_URL, otherwise DOMAIN_URL is used.
        if (TextUtils.isEmpty(tag)) {
            boolean result = EnvironmentConfig.testEnvironmentPathOnSDisExist(tag);
            if (result) {
                url = AppConstants.TEST_DOMAIN_URL;
            } else {
                url = AppConstants.DOMAIN_URL;
            }
        }

        // The stand-in server (system property rewardshortvideo.server) replaces scheme, host and port.
        String server = AppConstants.getServerUrl();
        // The pattern matches the leading scheme, '://' and everything up to the first '/', so
        // only that prefix is swapped and the path part of url is kept; a null server leaves url
        // unchanged.
        return server == null ? url : url.replaceFirst("^\\w+://[^/]+", server);
    }

    /**
     * 生成url
     *
     * @param context
     * @param path
     * @param params
     */
    public static String makeUrl(Context context, String path, List<NameValuePair> params) {
        // path is appended to the domain verbatim and the base parameters directly after it, so
        // the caller's path must end with the query separator; the result is domain + path + base
        // params + optional '&' + extra params.
        String domainUrl = getDomainUrl(context);
        String urlPath = domainUrl + path;
        urlPath += getBaseParamsUrl(context);
        // Extra parameters are added only when present, so a null or empty list leaves no trailing
        // '&'.
        if (params != null && params.size() > 0) {
            String paramsUrl = URLEncodedUtils.format(params, "utf-8");
            urlPath += "&" + paramsUrl;
        }
        return urlPath;
    }

    /**
     * 使用指定域名生成url
     *
     * @param context
     * @param path
     * @param params
     * @param domainUrl
     */
    public static String makeUrl(Context context, String path, List<NameValuePair> params, String domainUrl) {
        // Same layout as the three-argument makeUrl, but the given domain is used as is, so
        // neither the test/production choice nor the server override is applied.
        String urlPath = domainUrl + path;
        urlPath += getBaseParamsUrl(context);
        if (params != null && params.size() > 0) {
            String paramsUrl = URLEncodedUtils.format(params, "utf-8");
            urlPath += "&" + paramsUrl;
        }
        return urlPath;
    }
}
