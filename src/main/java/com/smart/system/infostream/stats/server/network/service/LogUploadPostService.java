/*
 * Builds a signed log-upload POST request. The constructor fills mUrlParams with the client
 * version, the current time in milliseconds, an uppercase MD5 signature and the network type.
 * makeUrl then joins these params with the log path string resource, and parserJson reduces the
 * response to its success flag.
 */
package com.smart.system.infostream.stats.server.network.service;

import android.content.Context;

import com.smart.system.infostream.R;
import com.smart.system.infostream.common.data.DataCache;
import com.smart.system.infostream.common.debug.DebugLogUtil;
import com.smart.system.infostream.common.network.MakeUrlHelper;
import com.smart.system.infostream.common.network.NetException;
import com.smart.system.infostream.common.network.request.RequestApi;
import com.smart.system.infostream.common.network.service.BasePostService;
import com.smart.system.infostream.common.network.utils.NetWorkUtils;
import com.smart.system.infostream.common.util.MD5Util;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class LogUploadPostService extends BasePostService<Boolean> {
	protected static final String TAG = "LogUploadPostService";

	private static final String CLIENT_VERSION = "v"; //版本号
	private static final String TIMESTAMP = "t"; //时间戳
	private static final String SIGN = "s"; //MD5(v&t&SECRET)
	private static final String NETWORK_TYPE = "n"; //网络类型

	@Deprecated
	private static final String REQUEST_HEAD = "lockimage/logUpload.do?"; //之前的接口地址部分

	public LogUploadPostService(Context context) {
		super(context);
		DebugLogUtil.d(TAG, "LogUploadPostService -> ");
		long time = System.currentTimeMillis();
		String clientVersion = MakeUrlHelper.getVersionName(context);
		mUrlParams = new ArrayList<>();
		mUrlParams.add(new BasicNameValuePair(CLIENT_VERSION, clientVersion));
		mUrlParams.add(new BasicNameValuePair(TIMESTAMP, String.valueOf(time)));
		// The signature input is the version, the time and the net secret joined with '&'. For
		// example, version 1.2 at time 1000 gives "1.2&1000&" followed by the secret, before
		// hashing.
		String rawSign = clientVersion + "&" + time + "&" + DataCache.getNetSecret();
		String md5Sign = MD5Util.getMD5String(rawSign);
		mUrlParams.add(new BasicNameValuePair(SIGN, md5Sign.toUpperCase(Locale.getDefault())));
		// The network type is read once, here, so the request reports the type from the moment of
		// construction.
		int netType = NetWorkUtils.getNetworkType(mContext);
		mUrlParams.add(new BasicNameValuePair(NETWORK_TYPE, String.valueOf(netType)));
	}

	@Override
	protected String makeUrl() throws NetException {
		// mUrlParams is filled only in the constructor, so every URL built by this instance
		// carries the timestamp and signature captured then.
		return MakeUrlHelper.makeUrl(mContext, mContext.getString(R.string.smart_info_api_log_path), mUrlParams);
	}

	@Override
	protected Boolean parserJson(RequestApi.RequestResult result) throws NetException {
		// Only the success flag decides the Boolean result; the rest of the response is not read.
		return result.success;
	}
}
