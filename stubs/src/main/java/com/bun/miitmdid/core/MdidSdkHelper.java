// Stand-in for the MSA OAID SDK (its native part is the empty libmsaoaidsec), acting as a supporting
// device. InitCert accepts a PEM certificate that parses and is in its validity period. Once one was
// accepted, InitSdk answers the listener at once with a supported supplier whose OAID is computed from
// this device (a UUID from its ANDROID_ID, or its build fingerprint where it has none) and returns the
// SDK's "result ok" code; without one, it answers "not supported" with no ids and returns the SDK's
// "cert not init" code.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

public class MdidSdkHelper {
    private static final int RESULT_OK = 1008610;
    private static final int CERT_NOT_INIT = 1008616;
    private static volatile boolean sCertValid;

    public static boolean InitCert(Context context, String pem) {
        if (pem == null) {
            return false;
        }
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.UTF_8)));
            cert.checkValidity();
            sCertValid = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int InitSdk(Context context, boolean isSdkLogOn, IIdentifierListener listener) {
        final String oaid = sCertValid ? deviceOaid(context) : null;
        if (listener != null) {
            listener.onSupport(new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return oaid != null;
                }

                @Override
                public boolean isLimited() {
                    return false;
                }

                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return null;
                }

                @Override
                public String getAAID() {
                    return null;
                }
            });
        }
        return oaid != null ? RESULT_OK : CERT_NOT_INIT;
    }

    private static String deviceOaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = androidId != null ? androidId : Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
