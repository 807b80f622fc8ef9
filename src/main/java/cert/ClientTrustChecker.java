/*
 * Declares a check that reports whether a client X.509 certificate chain is trusted.
 */
package cert;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public interface ClientTrustChecker {
    boolean checkClientTrusted(final X509Certificate[] p0, final String p1) throws CertificateException;
}
