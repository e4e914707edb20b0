/*
 * Builds the cert.do request. The constructor puts the md5 into the query, BaseService appends
 * that query to the URL from makeUrl, and parserJson turns the reply into a CertResponse through
 * AbsJjService.parse.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;

import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CertResponse;

import org.apache.http.message.BasicNameValuePair;

/**
 * Asks for the OAID certificate, sending the MD5 of the one the app bundles.
 */
public class CertService extends AbsJjService<CertResponse> {

    public CertService(String md5) {
        query.add(new BasicNameValuePair("md5", md5));
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "cert.do?";
    }

    @Override
    protected CertResponse parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        // The caller still has to check code, because a reply that parses may still carry no
        // certificate.
        return parse(response, CertResponse.class);
    }
}
