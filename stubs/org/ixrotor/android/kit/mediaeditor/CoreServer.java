/*
 * Stand-in for the editor-core download host (AEditFragment's core_url, by default
 * https://www.downloads.example/static/srs/core/, and the older ui.fragment.edit.AEditFragment's,
 * by default https://cdn.example/srs/core-v2/): a small HTTP server on loopback that answers
 * GET .../v<N>_<abi>.zip with a core zip laid out like the real one (srscore/ holding the library
 * files that MediaEditor and the older org.ixrotor.kit.media.editor.MediaEditor load, and the
 * version marker v<N>). The library files hold only a line naming the Java core (MediaEditorCore)
 * that stands in for them. Point the setting core_url at start()'s address.
 */
package org.ixrotor.android.kit.mediaeditor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class CoreServer {

    public static final Pattern CORE_PATH = Pattern.compile("GET (\\S*/v(\\d+)_[^/\\s]+\\.zip) HTTP");
    public static final String[] LIBS = {"libx264.so", "libavutil.so", "libswresample.so", "libavcodec.so",
            "libavformat.so", "libswscale.so", "libpostproc.so", "libavfilter.so", "libavdevice.so", "libMediaEditorCore.so", "libffmpegCore.so"};
    public static ServerSocket serverSocket;

    /**
     * Starts the server once; returns the base URL to use as core_url, e.g.
     * "http://127.0.0.1:41234/static/srs/core/".
     */
    public static synchronized String start() throws IOException {
        if (null == serverSocket) {
            serverSocket = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(CoreServer::serve, "core-server");
            thread.setDaemon(true);
            thread.start();
        }
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/static/srs/core/";
    }

    public static void serve() {
        while (true) {
            try (Socket socket = serverSocket.accept()) {
                InputStream in = socket.getInputStream();
                StringBuilder head = new StringBuilder();
                int c;
                while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) != -1) {
                    head.append((char) c);
                }
                Matcher m = CORE_PATH.matcher(head);
                byte[] body = m.find() ? coreZip(Integer.parseInt(m.group(2))) : null;
                OutputStream out = socket.getOutputStream();
                String status = null == body ? "404 Not Found" : "200 OK";
                int length = null == body ? 0 : body.length;
                out.write(("HTTP/1.0 " + status + "\r\nContent-Type: application/zip\r\nContent-Length: " + length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                if (null != body) {
                    out.write(body);
                }
                out.flush();
            } catch (IOException e) {
                if (serverSocket.isClosed()) {
                    return;
                }
            }
        }
    }

    public static byte[] coreZip(int version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("srscore/"));
            for (String lib : LIBS) {
                zip.putNextEntry(new ZipEntry("srscore/" + lib));
                zip.write(("stand-in: " + lib + " is served by " + MediaEditorCore.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry("srscore/v" + version));
            zip.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }
}
