/*
 * Rebuilds a presented certificate chain from the leaf toward a trusted root, for use as an OkHttp
 * chain cleaner. At each step it asks the TrustRootIndex for a trusted issuer of the last
 * certificate. If the index has none, it takes a remaining presented certificate whose subject
 * matches the issuer and whose key verifies the signature. It returns on reaching a self-signed
 * trusted root, or when no further issuer exists after a trusted one was added. It throws if no
 * trusted certificate is reached or after nine steps.
 */
package net;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

public final class CertificateChainBuilder extends CertificateChainCleaner {

    public final TrustRootIndex rootFinder;

    public CertificateChainBuilder(TrustRootIndex rootFinder) {
        this.rootFinder = rootFinder;
    }

    @Override
    public final List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
        // Working on a copy leaves the caller's list untouched. An empty chain makes removeFirst
        // throw.
        Deque<X509Certificate> queue = new ArrayDeque(chain);
        List<X509Certificate> result = new ArrayList();
        result.add(queue.removeFirst());
        boolean foundRoot = false;
        int i = 0;
        while (true) {

            // Caps the walk at nine links; a chain that needs more ends in the "too long"
            // exception.
            if (i >= 9) break;
            X509Certificate current = result.get(result.size() - 1);

            X509Certificate root = rootFinder.findByIssuerAndSignature(current);
            if (root == null) {
                // Look for the issuer among the remaining certificates
                boolean found = false;
                for (X509Certificate cert : queue) {
                    // The name comparison is a cheap filter applied before the costly signature
                    // check.
                    if (!current.getIssuerDN().equals(cert.getSubjectDN())) {
                        continue;
                    }
                    try {
                        current.verify(cert.getPublicKey());
                        // Removing during the for-each is followed at once by break, so iteration
                        // never continues over the changed deque.
                        queue.remove(cert);
                        result.add(cert);
                        found = true;
                        break;
                    } catch (GeneralSecurityException e) {
                    }
                }
                if (!found) {
                    // Once a trusted certificate is in the chain, an unverifiable tail beyond it
                    // is dropped and the chain so far is returned.
                    if (foundRoot) {
                        return result;
                    } else {
                        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + current);
                    }
                }
            } else {
                // Skips the add only when the leaf itself is the trusted root, which avoids
                // listing it twice.
                if (result.size() > 1 || !current.equals(root)) {
                    result.add(root);
                }

                // A root counts as final only if it names itself as issuer and verifies with its
                // own key; otherwise the walk continues above it.
                if (root.getIssuerDN().equals(root.getSubjectDN())) {
                    try {
                        root.verify(root.getPublicKey());
                        return result;
                    } catch (GeneralSecurityException e2) {
                    }
                }
                foundRoot = true;
            }
            i++;
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof CertificateChainBuilder)) {
            return false;
        } else {
            // Equality and hashCode both depend only on the root index.
            return ((CertificateChainBuilder) other).rootFinder.equals(rootFinder);
        }
    }

    public final int hashCode() {
        return rootFinder.hashCode();
    }
}
