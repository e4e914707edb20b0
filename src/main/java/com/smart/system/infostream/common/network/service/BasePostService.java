/*
 * Template for POST calls in two forms, a string body or a file upload. Both ask the subclass for
 * the URL through makeUrl and send it with the shared RequestApi instance. They then pass the
 * whole RequestApi.RequestResult, not just response text, to parserJson. Any NetException from
 * makeUrl or parserJson reaches the caller.
 */
package com.smart.system.infostream.common.network.service;

import android.content.Context;

import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.request.RequestApi;

import java.io.File;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * desc   : Post
 */

public abstract class BasePostService<T> {
	protected static String TAG = "BasePostService";
	protected Context mContext;
	protected List<NameValuePair> mUrlParams;
	
	protected BasePostService(Context context) {
		mContext = context;
	}
	
	/**
	 * 提交post请求
	 * @return
	 * @throws NetException
	 */
	public T postData(String body) throws NetException{
		String urlPath = makeUrl();
		RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(urlPath,body);
		T data = parserJson(result);
		return data;
	}

	/**
	 * Same flow as the string overload, with the file handed to requestPost as the request
	 * content.
	 */
	public T postData(File img) throws NetException{
		String urlPath = makeUrl();
		RequestApi.RequestResult result = RequestApi.getInstance(mContext).requestPost(urlPath,img);
		T data = parserJson(result);
		return data;
	}

	/**
	 * 构造url
	 * @return
	 */
	protected abstract String makeUrl() throws NetException;

	protected abstract T parserJson(RequestApi.RequestResult result) throws NetException;
}
