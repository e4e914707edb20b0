/*
 * Template for GET calls: getData asks the subclass for a full URL through makeUrl, fetches the
 * response text with the shared RequestApi instance, logs it, and hands it to the subclass's
 * parserJson to build the typed result. A NetException thrown by makeUrl or parserJson reaches the
 * caller of getData.
 */
package com.smart.system.infostream.common.network.service;

import android.content.Context;

import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.request.RequestApi;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * desc   : Get
 */

public abstract class BaseGetService<T> {
	protected static String TAG = "BaseGetService";
	protected Context mContext;
	protected List<NameValuePair> mUrlParams;

	protected BaseGetService(Context context) {
		mContext = context;
	}
	
	public T getData() throws NetException{
		String urlPath = makeUrl();
		String result = RequestApi.getInstance(mContext).requestGetString(urlPath);
		DebugLogUtil.d(TAG, result);
		T data = parserJson(result);
		return data;
	}

	protected abstract T parserJson(String result) throws NetException;

	protected abstract String makeUrl() throws NetException;
}
