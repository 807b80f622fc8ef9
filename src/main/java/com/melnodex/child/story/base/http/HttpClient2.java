/*
 * Performs one blocking HTTP request per call with HttpURLConnection. execute opens the connection
 * and, when a form is given, sends it as a POST body. It then checks the status and reads the
 * whole answer as UTF-8 text. fetch wraps execute and turns any exception, including a bad status,
 * into null.
 */
package com.melnodex.child.story.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking HTTP over HttpURLConnection; call it off the main thread. */
public class HttpClient2 {
    /**
     * Applied to connecting and to each read separately, not to the request as a whole.
     */
    public static final int TIMEOUT_MS = 15000;

    /** GET; the body, or null on any failure. */
    public static String fetch(String url) {
        try {
            return execute(url, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** GET when form is null, otherwise POST of the url-encoded form. Throws HttpException on a non-2xx status. */
    public static String execute(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // A status outside 200..299, such as 304 or 404, becomes an HttpException that carries
            // the code.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new HttpException(code, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads until the stream reports its end (-1), buffering the whole body in memory.
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return bos.toString("UTF-8");
        } finally {
            // Runs on every path, including a thrown HttpException.
            conn.disconnect();
        }
    }

    /** A non-2xx answer. */
    public static class HttpException extends IOException {
        /**
         * The HTTP status that NetworkManager2 copies into HttpError.
         */
        public final int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
