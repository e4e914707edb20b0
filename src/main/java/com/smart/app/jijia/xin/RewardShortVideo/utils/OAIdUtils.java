/*
 * Obtains the device OAID through the MSA mdid SDK and delivers it asynchronously to callbacks
 * posted on the main thread. fetchOaid first answers from the static sOaid, then from the "oaid"
 * preference; otherwise it starts one SDK load and queues later requests in sPendingCallbacks.
 * That load runs initCert, which on a worker thread picks a certificate through loadCert (stored
 * PEM, bundled asset, then server) and passes it to MdidSdkHelper.InitCert. Only if that succeeds
 * does initSdk register the listener that yields the OAID. isSupported gates both fetchOaid and
 * loadNativeLibrary, and an unsupported device gets null.
 */
package com.smart.app.jijia.xin.RewardShortVideo.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.smart.app.jijia.xin.RewardShortVideo.DebugLogUtil;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.PreferenceUtils;
import com.smart.app.jijia.xin.RewardShortVideo.entity.CertInfo;
import com.smart.app.jijia.xin.RewardShortVideo.network.BaseService;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.CertResponse;
import com.smart.app.jijia.xin.RewardShortVideo.network.service.CertService;
import com.smart.system.infostream.common.util.MD5Util;
import com.smart.system.infostream.newscard.FnRunnable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

public class OAIdUtils {
    private static final String LOG_TAG = "OAIdUtils1100";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true once InitCert succeeds; later initCert calls then skip the worker thread and
     * report success directly.
     */
    private static boolean sCertInit = false;
    private static String sOaid = null;
    private static Boolean sSupported = null;
    /**
     * Callbacks from fetchOaid calls that arrive while an SDK load is running; each is answered
     * with that load's result and the list is then cleared.
     */
    private static ArrayList<FnRunnable<String>> sPendingCallbacks = new ArrayList<>();
    private static boolean sLoadingSdk = false;

    /**
     * 解析证书字符串
     */
    public static @Nullable CertInfo parseCert(@Nullable String s) {
        if (s == null) {
            return null;
        }

        // The whole PEM text is parsed as one X.509 certificate using the platform default
        // charset; a format error is only logged and leaves cert null, so the method returns null.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes());
        X509Certificate cert = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException ce) {
            Log.d(LOG_TAG, "[Cert Format Error]");
        }

        if (cert != null) {
            CertInfo pf = new CertInfo();
            // issuer holds the full PEM string, not the certificate's issuer name; initCert later
            // hands this text to MdidSdkHelper.InitCert.
            pf.issuer = s;
            pf.name = cert.getSubjectX500Principal().getName();
            pf.validityPeriod[0] = cert.getNotBefore();
            pf.validityPeriod[1] = cert.getNotAfter();

            try {
                // checkValidity compares against the current clock: an expired certificate sets
                // isExpired and one not yet valid sets isNotYetValid, but either is still returned
                // and callers decide whether to use it.
                cert.checkValidity();
            } catch (CertificateExpiredException cee) {
                pf.isExpired = true;
            } catch (CertificateNotYetValidException cne) {
                pf.isNotYetValid = true;
            }
            return pf;
        }
        return null;
    }

    /**
     * Chains the two asynchronous steps: certificate init first, and the SDK only when that
     * succeeded; a failed init answers cb with null on the main thread.
     */
    private static void initCertAndFetchIds(Context context, final @NonNull FnRunnable<String> cb) {
        initCert(new FnRunnable<Boolean>() {
            @Override
            protected void call(@NonNull Boolean isCertInit) {
                if (isCertInit) {
                    initSdk(cb);
                } else {
                    Log.w(LOG_TAG, "getDeviceIds: cert init failed");
                    mainHandler.post(cb.setArg(null));
                }
            }
        });
    }

    /**
     * 获取OAId
     */
    public static String getOaid() {
        // Returns only the cached value and triggers nothing; it stays null until fetchOaid has
        // found a non-empty OAID in memory, in preferences or from the SDK.
        return sOaid;
    }

    /**
     * 获取OAId
     */
    public static synchronized void fetchOaid(final @NonNull FnRunnable<String> callback) {
        // Every outcome is delivered through mainHandler.post, so the callback never runs inside
        // this synchronized call, even when the answer is already cached.
        if (isSupported()) {
            Log.d(LOG_TAG, "getOaid start");
            if (sOaid != null) {
                Log.d(LOG_TAG, "getOaid memory oaid:"+ sOaid);
                mainHandler.post(callback.setArg(sOaid));
                return;
            }

            String oaid = PreferenceUtils.getString2("oaid", null);
            if (oaid != null) {
                Log.d(LOG_TAG, "getOaid sp oaid:"+ oaid);
                sOaid = oaid;
                mainHandler.post(callback.setArg(oaid));
                return;
            }

            Log.d(LOG_TAG, "getOaid sdk loading:" + sLoadingSdk);
            // Coalesces concurrent requests so the SDK is started once. Example: three calls
            // before the SDK answers give one load, two queued callbacks and the first caller's
            // callback, all posted the same value.
            if (sLoadingSdk) {
                CollectionUtils.add(sPendingCallbacks, callback);
                return;
            }
            sLoadingSdk = true;
            initCertAndFetchIds(MyApplication.getInstance(), new FnRunnable<String>() {
                @Override
                protected void call(@Nullable String oaid) {
                    Log.d(LOG_TAG, "getOaid sdk oaid:"+ oaid + ", waiting callbacks:" + sPendingCallbacks.size());
                    sLoadingSdk = false;
                    // An empty result is neither kept in memory nor persisted, but the raw value
                    // is still passed to every callback.
                    sOaid = TextUtils.isEmpty(oaid)? null : oaid;
                    PreferenceUtils.putString2("oaid", sOaid);
                    for (FnRunnable<String> pendingCallback : sPendingCallbacks) {
                        mainHandler.post(pendingCallback.setArg(oaid));
                    }
                    // Together with resetting sLoadingSdk above, clearing the queue lets a later
                    // fetchOaid start another load when neither cache answers.
                    sPendingCallbacks.clear();
                    mainHandler.post(callback.setArg(oaid));
                }
            });
        } else {
            mainHandler.post(callback.setArg(null));
        }
    }

    private static void initCert(final @NonNull FnRunnable<Boolean> callback) {
        if (sCertInit) {
            mainHandler.post(callback.setArg(true));
            return;
        }

        // loadCert may read storage and make a network request, so it runs on a new thread and its
        // result returns to the main thread through mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CertInfo pf = loadCert();
                // If loadCert returned null, reading pf.issuer throws and the Exception branch
                // catches it, so sCertInit stays false and the callback gets false.
                try {
                    sCertInit = MdidSdkHelper.InitCert(MyApplication.getInstance(), pf.issuer);
                } catch (Error e) {
                    Log.e(LOG_TAG, "initCertInfo error", e);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "initCertInfo exception", e);
                }
                Log.d(LOG_TAG, "initCertInfo sIsCertInit:"+ sCertInit);
                mainHandler.post(callback.setArg(sCertInit));
            }
        }).start();
    }

    private static void initSdk(final FnRunnable<String> cb) {
        int code = 0;
        try {
            // The listener forwards getOAID(), or null when no IdSupplier is given, to cb on the
            // main thread.
            code = MdidSdkHelper.InitSdk(MyApplication.getInstance(), true, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier idSupplier) {
                    final String oaid;
                    if (idSupplier != null) {
                        Log.d(LOG_TAG, "getDeviceIds.onSupport: " + idSupplier.isSupported()
                                + "\nlimit: " + idSupplier.isLimited()
                                + "\nOAID: " + idSupplier.getOAID()
                                + "\nVAID: " + idSupplier.getVAID()
                                + "\nAAID: " + idSupplier.getAAID()
                        );
                        oaid = idSupplier.getOAID();
                    } else {
                        Log.d(LOG_TAG, "getDeviceIds.onSupport IdSupplier is null");
                        oaid = null;
                    }

                    if (cb != null) {
                        mainHandler.post(cb.setArg(oaid));
                    }
                }
            });
        } catch (Throwable t) {
            Log.e(LOG_TAG, "MdidSdkHelper.InitSdk error", t);
            if (cb != null) {
                mainHandler.post(cb.setArg(null));
            }
        }
        // The return code is only logged; it never changes control flow or calls cb.
        switch (code) {
            case 1008615:
                Log.w(LOG_TAG, "sdk call error");
                break;
            case 1008611:
                Log.w(LOG_TAG, "manufacturer not supported");
                break;
            case 1008612:
                Log.w(LOG_TAG, "device not supported");
                break;
            case 1008613:
                Log.w(LOG_TAG, "failed to load config file");
                break;
            case 1008616:
                Log.w(LOG_TAG, "cert not init or check not pass");
                break;
            case 1008614:
                Log.i(LOG_TAG, "result delay (async)");
                break;
            case 1008610:
                Log.i(LOG_TAG, "result ok (sync)");
                break;
        }
    }

    public static boolean isSupported() {
        // Computed once and memoized. The device qualifies on API 28 or later, or with a standard
        // ROM, or on API 26 or 27 with a ROM that RomUtils reports as Oreo-supported.
        if (sSupported == null) {
            int apiLevel = Build.VERSION.SDK_INT;
            sSupported = (apiLevel >= 28 || RomUtils.isStandardRom() ||
                    (apiLevel >= 26 && (RomUtils.isOreoSupportedRom() || RomUtils.isOtherOreoSupportedRom())));
        }
        return sSupported;
    }

    private static @Nullable CertInfo loadCert() {
        // Sources are tried in order and the first unexpired certificate wins: the PEM saved from
        // an earlier server download, the bundled asset, then the server. A stored PEM that no
        // longer parses is erased; an expired one is kept and only skipped.
        String oldPem = PreferenceUtils.getString2("oaid_cert_pem", null);
        if (oldPem != null) {
            CertInfo oldPf = parseCert(oldPem);
            DebugLogUtil.debug(LOG_TAG, "loadCertAsync pf:"+ oldPf);
            if (oldPf != null) {
                if (!oldPf.isExpired) {
                    return oldPf;
                }
            } else {
                PreferenceUtils.putString2("oaid_cert_pem", null);
            }
        }

        String assetsPem = loadPemFromAssets(MyApplication.getInstance(), "com.smart.app.jijia.xin.RewardShortVideo.cert.pem");

        CertInfo assetsPf = parseCert(assetsPem);
        DebugLogUtil.debug(LOG_TAG, "loadCertAsync assets:"+ assetsPf);
        if (assetsPf != null) {
            if (!assetsPf.isExpired) {
                return assetsPf;
            }
        }

        // server
        String lastUpdateTime = PreferenceUtils.getString2("oaid_cert_pem_update_time", null);
        String currUpdateTime = DateFormatHolder.watchView.get().format(new Date(System.currentTimeMillis()));
        // The date is stored only after a parseable remote PEM, so the server is asked at most
        // once per formatted date. A failed request or an unparsable reply leaves the date unset,
        // so a later call may retry.
        if (currUpdateTime.equals(lastUpdateTime)) {
            return assetsPf;
        }

        // The request carries the MD5 of the bundled PEM; whenever the server is skipped or fails,
        // assetsPf is returned even if it is expired or null.
        String md5 = MD5Util.getMD5String(assetsPem);
        com.smart.app.jijia.xin.RewardShortVideo.network.BaseService<CertResponse> service
                = new CertService(md5);
        try {
            CertResponse r = service.get();
            if (r == null || r.code != 0) {
                DebugLogUtil.debug(LOG_TAG, "loadCertAsync request failed");
                return assetsPf;
            }
            // The response cert field holds the PEM text in Base64, decoded with the DEFAULT
            // flags.
            byte[] bytes = Base64.decode(r.data.cert, 0);
            String remotePem = new String(bytes);
            CertInfo remotePf = parseCert(remotePem);
            DebugLogUtil.debug(LOG_TAG, "loadCertAsync ser:" + remotePf);
            if (remotePf == null) {
                return assetsPf;
            }

            // A parseable remote PEM is saved even when expired, so it is tried first next time,
            // but it is returned only if unexpired. Example: with stored and asset certificates
            // expired and a valid one from the server, that one is saved and returned, and the
            // next launch takes it at the first step.
            PreferenceUtils.putString2("oaid_cert_pem_update_time", currUpdateTime);
            PreferenceUtils.putString2("oaid_cert_pem", remotePem);

            if (!remotePf.isExpired) {
                return remotePf;
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "request cert failed", ex);
        }
        return assetsPf;
    }

    public static final void loadNativeLibrary() {
        if (isSupported()) {
            // The native library is loaded only on devices where isSupported is true.
            System.loadLibrary("msaoaidsec");
        }
    }

    public static @Nullable String loadPemFromAssets(Context context, String filePath) {
        try {
            // Returns null when the asset cannot be opened, which parseCert then turns into null.
            return readStream(context.getAssets().open(filePath));
        } catch (IOException e) {
            Log.e(LOG_TAG, "loadPemFromAssetFile failed", e);
            return null;
        }
    }

    private static @Nullable String readStream(InputStream in) {
        try {
            final BufferedReader rd = new BufferedReader(new InputStreamReader(in));
            final StringBuilder total = new StringBuilder();
            // Lines are rejoined with '\n' and each gets a trailing newline, so CRLF input becomes
            // LF. The stream is decoded with the default charset and closed in finally whether or
            // not reading succeeds.
            for (String line; (line = rd.readLine()) != null; ) {
                total.append(line).append('\n');
            }
            return total.toString();
        } catch (IOException e) {
            Log.e(LOG_TAG, "readString failed", e);
            return null;
        } finally {
            JsonUtils.closeQuietly(in);
        }
    }
}
