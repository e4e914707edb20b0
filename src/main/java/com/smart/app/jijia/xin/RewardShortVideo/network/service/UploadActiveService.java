/*
 * Sends an activation record as a JSON body and returns only the reply's code. The constructor
 * serialises a LinkedHashMap, so the keys keep their insertion order, and ts holds the timestamp
 * taken when the service was built. encrypt and decrypt are inverse static helpers that share
 * cipher(): encrypt puts a random 12-byte IV in front of the GCM output and Base64-encodes the
 * result, and decrypt splits that IV back off.
 */
package com.smart.app.jijia.xin.RewardShortVideo.network.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;
import com.smart.app.jijia.xin.RewardShortVideo.MyApplication;
import com.smart.app.jijia.xin.RewardShortVideo.analysis.UniqueId;
import com.smart.app.jijia.xin.RewardShortVideo.network.HttpClient;
import com.smart.app.jijia.xin.RewardShortVideo.network.NetException;
import com.smart.app.jijia.xin.RewardShortVideo.network.resp.JsonResult;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Posts one activation record (type 1 daily, 2..8 alive day 1..7, 101 install) with the device
 * ids. post() gives the server's code, 0 = accepted. Also holds the AES-GCM helpers that keep
 * the server secret encrypted in preferences.
 */
public class UploadActiveService extends AbsJjService<Integer> {
    /**
     * 12 bytes is the GCM nonce length; decrypt relies on encrypt writing exactly this many IV
     * bytes first.
     */
    private static final int IV_LENGTH = 12;
    private final String body;

    public UploadActiveService(int type, UniqueId uniqueId) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type);
        map.put("imei", uniqueId.imei);
        map.put("oaid", uniqueId.oaid);
        map.put("androidId", uniqueId.androidId);
        map.put("ch", MyApplication.getChannel());
        map.put("ts", timestamp);
        body = HttpClient.GSON.toJson(map);
    }

    @Override
    @NonNull
    protected String makeUrl() {
        return API_URL + "active/upload.do?";
    }

    @Nullable
    @Override
    protected String getBody() {
        return body;
    }

    @Override
    protected Integer parserJson(@NonNull HttpClient.HttpResponse response) throws NetException {
        JsonResult<Object> result = parse(response, new TypeToken<JsonResult<Object>>() {
        }.getType());
        // An unsuccessful response gives null instead of a code, so callers can tell no reply from
        // a rejected one.
        return result == null ? null : result.code;
    }

    /**
     * Base64 of IV + AES-GCM ciphertext, the AES key being the first 16 bytes of SHA-256(key).
     */
    @Nullable
    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output holds the IV in bytes 0 to 11, then the ciphertext with its 16-byte tag.
            // Example: a 5-byte text gives 12 + 5 + 16 = 33 bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Null when the text is not what encrypt gave for this key.
     */
    @Nullable
    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // A decoded input shorter than 12 bytes is zero-padded by copyOf and then gives a
            // negative length to doFinal. That is caught as a RuntimeException, so it ends in
            // null.
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH));
            // doFinal checks the tag, so a wrong key or altered text raises AEADBadTagException, a
            // GeneralSecurityException, and the method returns null.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // The key string is hashed with SHA-256 and cut to 16 bytes, so a key of any length gives
        // an AES-128 key.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
