/*
 * TLS and URL helpers: builds an SSLSocketFactory that trusts the certificates in a BKS keystore
 * loaded from a stream or a raw resource, parses URIs, and tells secure URLs apart.
 */
package ru.raldazo.socketcore.core;

import android.content.Context;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import ru.raldazo.socketcore.R;

public class Utils {

    private static final String SECURE_CONNECTION = "wss";
    private static final String TLS_PROTOCOL = "TLS";
    private static final String BKS_FORMAT = "BKS";

    public static SSLSocketFactory newCustomSocketFactory(InputStream is, String password) throws CertificateException {
        try {
            KeyStore keyStore = KeyStore.getInstance(BKS_FORMAT);

            try {
                // The stream is closed even when loading fails; a wrong password or format throws
                // and ends up as a CertificateException.
                keyStore.load(is, password.toCharArray());
            } finally {
                is.close();
            }
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            trustManagerFactory.init(keyStore);
            SSLContext ctx = SSLContext.getInstance(TLS_PROTOCOL);
            // Null key managers mean no client certificate is sent; server certificates are
            // checked against the keystore's trust managers.
            ctx.init(null, trustManagerFactory.getTrustManagers(), null);
            return ctx.getSocketFactory();
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Returns null when the string is not a valid URI, after printing the stack trace.
     */
    public static URI createUri(String url) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static boolean isConnectionSecure(String url) {
        // True when "wss" appears anywhere in the string, not only as the scheme.
        return url.contains(SECURE_CONNECTION);
    }

    public static SSLSocketFactory getDefaultCertificates(Context context) {
        // Password and keystore both come from the app's resources; on failure this prints the
        // error and returns null.
        String password = context.getString(R.string.keystore_pass);
        SSLSocketFactory sslSocketFactory = null;

        try {

            sslSocketFactory = Utils.newCustomSocketFactory(context, R.raw.keystore,
                    password);

        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    public static SSLSocketFactory newCustomSocketFactory(Context context, int resourceId, String password) throws CertificateException {
        try {
            InputStream is = openFile(context, resourceId);
            return newCustomSocketFactory(is, password);
        } catch (Exception e) {
            throw new CertificateException(e);
        }
    }

    public static InputStream openFile(Context context, int resourceId) {
        return context.getResources().openRawResource(resourceId);
    }

}
