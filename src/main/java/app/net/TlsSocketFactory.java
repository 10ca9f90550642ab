/*
 * Wraps another SSLSocketFactory. Each createSocket overload forwards to delegate, then sets the
 * returned socket's enabled protocols to all the protocols it supports. Cipher suite queries go
 * straight to delegate. No constructor sets delegate, so it must be assigned before any method is
 * called.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** Socket factory over delegate that turns on every TLS version the socket supports (TLS 1.2 on old devices). */
public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Every method dereferences this, so a null value gives a NullPointerException.
     */
    public SSLSocketFactory delegate;

    private Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket is returned as it came.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
