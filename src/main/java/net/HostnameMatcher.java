/*
 * Verifies a TLS peer by matching the hostname against the leaf certificate's subject alternative
 * names. Hostnames matching the IP pattern are compared case-insensitively with iPAddress entries.
 * Other hostnames are lowercased and compared with dNSName entries after normalizing trailing
 * dots, and a leading "*." wildcard may stand for exactly one label.
 */
package net;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import hosts.HostPatterns;

public final class HostnameMatcher implements HostnameVerifier {

    public static final HostnameMatcher INSTANCE = new HostnameMatcher();

    /**
     * The type follows X.509 GeneralName tags, where 2 is dNSName and 7 is iPAddress. Each entry
     * is a list of [Integer type, value], and entries shorter than two are skipped. A parse
     * failure yields an empty list.
     */
    public static List getSubjectAltNames(X509Certificate cert, int type) {
        ArrayList<String> result = new ArrayList();
        try {
            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();

            if (altNames == null) {
                return Collections.emptyList();
            }
            for (List<?> altName : altNames) {

                if (altName == null || altName.size() < 2) {
                    continue;

                }
                Integer altNameType = (Integer) altName.get(0);
                if (altNameType != null && altNameType.intValue() == type) {
                    String name = (String) altName.get(1);
                    if (name != null) {
                        result.add(name);
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            return Collections.emptyList();
        }
    }

    public static ArrayList getAllSubjectAltNames(X509Certificate cert) {
        List<String> ips = getSubjectAltNames(cert, 7);
        List<String> names = getSubjectAltNames(cert, 2);
        // Sized exactly, with IP entries listed before DNS names.
        ArrayList<String> result = new ArrayList(names.size() + ips.size());
        result.addAll(ips);
        result.addAll(names);
        return result;
    }

    public static boolean matchHostname(String hostname, X509Certificate cert) {
        if (HostPatterns.IP_ADDRESS_PATTERN.matcher(hostname).matches()) {

            List ips = getSubjectAltNames(cert, 7);
            int subjectAltNameCount = ips.size();
            for (int i = 0; i < subjectAltNameCount; i++) {
                String element = (String) ips.get(i);
                if (hostname.equalsIgnoreCase(element)) {
                    return true;
                }
            }
        } else {
            // Locale.US keeps lowercasing independent of the device locale, such as Turkish dotted
            // and dotless i.
            hostname = hostname.toLowerCase(Locale.US);

            List<String> names = getSubjectAltNames(cert, 2);

            for (String altName : names) {

                // Both names are rejected if they are empty, start with a dot or end with "..".
                if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..") && altName != null && altName.length() != 0 && !altName.startsWith(".") && !altName.endsWith("..")) {

                    // A trailing dot is added so that "example.com" and "example.com." compare
                    // equal. The hostname keeps the dot for later iterations.
                    if (!hostname.endsWith(".")) {
                        hostname = hostname + '.';
                    }
                    if (!altName.endsWith(".")) {
                        altName = altName + '.';
                    }
                    String pattern = altName.toLowerCase(Locale.US);
                    if (!pattern.contains("*")) {
                        if (hostname.equals(pattern)) {
                            return true;
                        }
                    } else if (pattern.startsWith("*.") && pattern.indexOf(42, 1) == -1 && hostname.length() >= pattern.length() && !"*.".equals(pattern)) {
                        // A wildcard matches exactly one label
                        String suffix = pattern.substring(1);
                        if (hostname.endsWith(suffix)) {
                            int length = hostname.length() - suffix.length();
                            // 46 is '.'. With pattern "*.example.com.", the hostname
                            // "api.example.com." leaves prefix length 3 with no dot, so it
                            // matches. The hostname "a.b.example.com." has a dot at index 1 in its
                            // prefix, so it fails.
                            if (length <= 0 || hostname.lastIndexOf(46, length - 1) == -1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public final boolean verify(String hostname, SSLSession session) {
        try {
            Certificate[] certs = session.getPeerCertificates();
            // Only the leaf certificate is checked. An unverified session throws
            // SSLPeerUnverifiedException, an SSLException, and yields false.
            X509Certificate x509 = (X509Certificate) certs[0];
            return matchHostname(hostname, x509);
        } catch (SSLException e) {
            return false;
        }
    }
}
