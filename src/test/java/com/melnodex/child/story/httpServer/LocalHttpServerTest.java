/*
 * Builds a two-entry zip in memory and serves it from a JDK HttpServer. BundleDownloader downloads
 * it, the completion callback unzips it into the game folder, and the unpacked files are then read
 * through LocalHttpServer on its fixed PORT. Progress messages arrive on a main-looper Handler,
 * while completion is signalled from the download thread through a CountDownLatch. The checks
 * cover a full page, a byte range and a path climbing out of the game folder, which must answer
 * 404. Both servers are stopped in finally.
 */
package com.melnodex.child.story.httpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.base.io.PathUtils;
import com.melnodex.base.io.ZipUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.StoragePaths;
import com.melnodex.child.story.download.BundleDownloader;
import com.melnodex.child.story.download.DownloadEvent;
import com.melnodex.child.story.download.DownloadInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LocalHttpServerTest {
    /**
     * The page text is compared whole after the download, unzip and HTTP read.
     */
    private static final String PAGE = "<html><body>game 7</body></html>";

    @Test
    public void downloadsUnpacksAndServesAGame() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(PAGE.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("js/main.js"));
            // The 40,000 zero bytes make main.js big enough for a mid-file range request.
            zip.write(new byte[40000]);
        }
        byte[] body = zipBytes.toByteArray();
        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.createContext("/7_v2.zip", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        cdn.start();
        LocalHttpServer server = null;
        try {
            CommonBean bean = new CommonBean();
            bean.id = 7;
            bean.version = 2;
            bean.setUrl("http://127.0.0.1:" + cdn.getAddress().getPort() + "/7_v2.zip");
            // The zip lands in the study-game zip folder. It unpacks into a "7_v2" folder named
            // from id 7 and version 2, which the /7_v2/ request paths below address.
            bean.zipPath = PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME_ZIP), "7_v2.zip");
            String gameDir = PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_STUDY_GAME), "7_v2");
            List<Integer> progress = new ArrayList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // msg.what carries the enum ordinal, so it is compared with
                    // PROGRESS_REPORT.ordinal().
                    if (msg.what == DownloadEvent.PROGRESS_REPORT.ordinal()) {
                        progress.add(((DownloadInfo) msg.obj).getProgress());
                    }
                }
            };
            CountDownLatch done = new CountDownLatch(1);
            // This runs on the downloader's thread. An unzip failure is rethrown unchecked and the
            // latch is never counted down, so await below times out after 20 s and the test fails.
            new BundleDownloader(bean, handler, (info, extra) -> {
                try {
                    ZipUtils.unzip(info.getFilePath(), gameDir);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                done.countDown();
                return null;
            }).start();
            assertTrue("downloaded and unpacked", done.await(20, TimeUnit.SECONDS));
            // Queued progress messages are delivered only when the main looper idles; the last one
            // must be 100.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));

            // Connections are opened right after construction with no separate start call.
            server = new LocalHttpServer();
            HttpURLConnection page = open("/7_v2/index.html");
            assertEquals(200, page.getResponseCode());
            assertTrue(page.getContentType().startsWith("text/html"));
            assertEquals(PAGE, read(page.getInputStream()));
            HttpURLConnection part = open("/7_v2/js/main.js");
            // Byte ranges are inclusive, so 100-199 is 100 bytes, answered with 206 Partial
            // Content.
            part.setRequestProperty("Range", "bytes=100-199");
            assertEquals(206, part.getResponseCode());
            assertEquals(100, part.getContentLength());
            // Resolved literally, the two ".." segments would climb from the game folder to the
            // zip folder; the server answers 404 instead of serving the zip.
            assertEquals(404, open("/7_v2/../../studyzip/7_v2.zip").getResponseCode());
        } finally {
            // server is null if anything failed before construction, so only the CDN server is
            // stopped then.
            if (server != null) {
                server.stop();
            }
            cdn.stop(0);
        }
    }

    private static HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + LocalHttpServer.PORT + path).openConnection();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at end of stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
