package vn.welvinor.sdk.utils;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Fits hostname checks into Apache's X509HostnameVerifier interface. The session check uses
 * HttpsURLConnection's default verifier. The socket check runs that same check on the socket's
 * session and throws SSLException on a mismatch. A null socket returns without any check. The
 * certificate and name-array checks delegate to Apache's browser-compatible verifier.
 */
public class CustomHostnameVerifier implements X509HostnameVerifier {
  @Override
  public boolean verify(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }

    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        // Check the connected socket's session against the platform hostname verifier
        if (ssl != null && !verify(host, ssl.getSession())) {
            throw new SSLException("Hostname " + host + " not verified");
        }
    }

    @Override
    public void verify(String host, X509Certificate cert) {
        try {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
        } catch (SSLException e) {
            // This override declares no checked exception, so the SSLException is rethrown
            // unchecked, keeping its message and cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) {
        try {
            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
        } catch (SSLException e) {
            // Same wrapping as above, so callers of either overload see IllegalArgumentException
            // on a mismatch.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
