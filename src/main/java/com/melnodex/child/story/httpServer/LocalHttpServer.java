/*
 * Runs a small HTTP/1.1 server on loopback that serves files from the study-game folder. The
 * constructor binds the socket and starts a daemon acceptor thread; each accepted connection goes
 * to a cached pool of daemon workers. There handle reads the request line and headers, resolve
 * maps the path to a file under the canonical root, and send writes headers plus the whole file or
 * one byte range. Every response closes the connection, and stop() ends the pool and, by closing
 * the socket, the acceptor loop.
 */
package com.melnodex.child.story.httpServer;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.mgr.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the unpacked study games and their recorded files (StoragePaths.DIR_STUDY_GAME) over HTTP on
 * 127.0.0.1:20324: /{rid}_v{ver}/index.html and /file/{rid}_v{ver}/... . GET and HEAD, byte ranges.
 */
public class LocalHttpServer {
    public static final int PORT = 20324;
    private static final String TAG = "LocalHttpServer";
    /**
     * Matches a single range only; "bytes=0-9,20-29" does not match, so the whole file is sent
     * with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Extensions and MIME types alternate in this array and are read two at a time below.
        String[] pairs = {"html", "text/html; charset=utf-8", "htm", "text/html; charset=utf-8", "js", "application/javascript",
                "css", "text/css", "json", "application/json", "txt", "text/plain; charset=utf-8", "png", "image/png",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "webp", "image/webp", "svg", "image/svg+xml",
                "mp3", "audio/mpeg", "wav", "audio/wav", "ogg", "audio/ogg", "m4a", "audio/mp4", "mp4", "video/mp4",
                "ttf", "font/ttf", "woff", "font/woff", "woff2", "font/woff2", "wasm", "application/wasm"};
        for (int i = 0; i < pairs.length; i += 2) {
            TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private final File root;
    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });

    /** Starts serving; throws when the port cannot be bound. */
    public LocalHttpServer() throws IOException {
        // The root is canonical so resolve can compare it with canonical request files as plain
        // path strings.
        root = new File(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME)).getCanonicalFile();
        serverSocket = new ServerSocket();
        // Reuse must be set before bind to take effect; it lets the port be bound again soon after
        // a previous socket on it closed.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        Thread acceptor = new Thread(this::acceptLoop, TAG + "-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        workers.shutdownNow();
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> handle(socket));
            } catch (Exception e) {
                // Closing the socket in stop() makes accept throw; that case is not logged and the
                // loop then ends.
                if (!serverSocket.isClosed()) {
                    Logger.d(TAG, "accept: " + e);
                }
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            // A client that stops sending for 15 seconds makes readLine throw, which ends the
            // request.
            s.setSoTimeout(15000);
            // ISO-8859-1 maps each byte to one char, so header bytes are read without any decoding
            // failure.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            // Headers are read up to the blank line; only Range is kept, and if it appears twice
            // the last one wins.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            OutputStream out = s.getOutputStream();
            // Anything other than GET or HEAD, or a request line with no path, gets 405.
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                status(out, 405, "Method Not Allowed");
                return;
            }
            File file = resolve(parts[1]);
            if (file == null) {
                status(out, 404, "Not Found");
                return;
            }
            send(out, file, range, "HEAD".equals(parts[0]));
        } catch (Exception e) {
            // Any failure, including a range number too large for a long, is only logged; the
            // socket still closes.
            Logger.d(TAG, "request: " + e);
        }
    }

    /** The file a request path names inside the root (a folder gives its index.html), or null. */
    private File resolve(String target) throws IOException {
        int q = target.indexOf('?');
        // The plus sign is escaped first because URLDecoder turns "+" into a space;
        // "/a+b%20c.js?x=1" becomes "/a+b c.js".
        String path = URLDecoder.decode((q >= 0 ? target.substring(0, q) : target).replace("+", "%2B"), "UTF-8");
        // Canonicalizing resolves ".." steps and links before the containment check.
        File file = new File(root, path).getCanonicalFile();
        // Requiring root plus a separator rejects files outside the root and the root itself, so
        // "/" and "/../x" both give 404.
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        return file.isFile() ? file : null;
    }

    private void send(OutputStream out, File file, String range, boolean headOnly) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        boolean partial = false;
        Matcher m = range == null ? null : RANGE.matcher(range);
        // "bytes=-" with both numbers empty is treated as no range.
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                // A suffix range counts from the end; for a 1000-byte file "bytes=-300" gives from
                // 700, and a suffix larger than the file starts at 0.
                from = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    // An end past the file is clipped to the last byte; "bytes=100-" runs to the
                    // end.
                    to = Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            // A start at or past the end, such as "bytes=1000-" on a 1000-byte file, gets 416 with
            // the real length.
            if (from > to) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            partial = true;
        }
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        head.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
        // For 1000 bytes and "bytes=-300" this is 999 - 700 + 1 = 300, with Content-Range "bytes
        // 700-999/1000". An empty file without a range gives to = -1 and Content-Length 0.
        head.append("Content-Length: ").append(to - from + 1).append("\r\n");
        if (partial) {
            head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/').append(length).append("\r\n");
        }
        head.append("Accept-Ranges: bytes\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!headOnly) {
            try (InputStream in = new FileInputStream(file)) {
                long skipped = 0;
                while (skipped < from) {
                    // skip may move fewer bytes than asked, so it is repeated; a result of 0 or
                    // less stops the loop.
                    long n = in.skip(from - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                byte[] buf = new byte[16384];
                long left = to - from + 1;
                int n;
                // Reads are capped by what is left so bytes after "to" are never sent.
                while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        }
        out.flush();
    }

    private static void status(OutputStream out, int code, String text) throws IOException {
        out.write(("HTTP/1.1 " + code + " " + text + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String contentType(String name) {
        int dot = name.lastIndexOf('.');
        // The extension table is checked first, case-insensitively, then URLConnection's guess,
        // then application/octet-stream.
        String type = dot < 0 ? null : TYPES.get(name.substring(dot + 1).toLowerCase(Locale.US));
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(name);
        }
        return type != null ? type : "application/octet-stream";
    }
}
