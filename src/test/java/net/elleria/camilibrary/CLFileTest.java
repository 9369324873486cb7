package net.elleria.camilibrary;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L2 to L5: HTTP and download queues against a small server on 127.0.0.1, paths, bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class CLFileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    /**
     * Handler threads add to this list while the test thread reads it, hence the copy-on-write
     * list.
     */
    private final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Handlers run on this pool, so a sleeping /late request does not hold up the others.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Serves /page (404 elsewhere); /late/x?ms answers as /x after ms milliseconds. */
    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into url once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] body = "첫 줄\n둘째 줄".getBytes(StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/late/")) {
                // The query is the delay in milliseconds. An interrupt from the pool shutting down
                // drops the request unanswered.
                try { Thread.sleep(Long.parseLong(ex.getRequestURI().getQuery())); } catch (InterruptedException e) { return; }
                // Cutting the five characters of /late makes /late/page?600 be served as /page.
                path = path.substring(5);
            }
            boolean found = path.equals("/page");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = ex.getResponseBody()) {
                if (found) out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Stops at once and interrupts any handler still sleeping, so a delayed request does not
        // carry over into the next test.
        server.stop(0);
        pool.shutdownNow();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls for up to ten seconds, each round running ten milliseconds of main-looper time and
        // then sleeping ten real ones. It returns quietly on timeout and leaves the failure to the
        // assertion that follows.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    // L2, L3 ------------------------------------------------------------------------------------
    @Test
    public void httpAnswersComeInOrderOnTheCreatingThread() throws InterruptedException {
        List<String> results = new ArrayList<>();
        CLHttp http = new CLHttp();
        // Each result records whether the listener ran on the main looper, the thread that created
        // the queue.
        http.setListener((id, result, body) -> results.add(id + " " + result + " " + body + " " + (Looper.myLooper() == getMainLooper())));
        http.getHttp(1, url + "/page");
        http.getHttp(2, url + "/none");
        http.getHttp(3, url + "/page");
        // Job 3 is stopped before its answer arrives. After the wait, the extra sleep and idle
        // give any stray result for it time to show up.
        http.stop(3);
        until(() -> results.size() == 2);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // Results follow request order. /page gives result 0 and its body with the line break
        // gone, /none gives result 1 and a null body, and job 3 is absent.
        assertEquals("[1 0 첫 줄둘째 줄 true, 2 1 null true]", results.toString());
    }

    @Test
    public void httpStoppedJobsReportNothing() throws InterruptedException {
        List<String> results = new ArrayList<>();
        CLHttp http = new CLHttp();
        http.setListener((id, result, body) -> results.add(id + " " + result + " " + body));
        // Job 1 is stopped by stopAll while the server still holds it, and 500 ms later nothing
        // has been reported.
        http.getHttp(1, url + "/late/none?300");
        shadowOf(getMainLooper()).idle();
        http.stopAll();
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        http.getHttp(2, url + "/late/none?300");
        shadowOf(getMainLooper()).idle();
        Thread.sleep(50);
        // Job 2 is stopped after 50 ms, while in flight. Job 3 gets a distinct delay of 302, so
        // the record of asked URIs can show its request never left.
        http.stop(2);
        http.getHttp(3, url + "/late/none?302");
        shadowOf(getMainLooper()).idle();
        http.stop(3);
        http.getHttp(4, url + "/page");
        until(() -> results.size() > 0);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // Only job 4 reports. Since the stopped jobs asked for 404 paths, any of them that got
        // through would have added a result 1 line.
        assertEquals("[4 0 첫 줄둘째 줄]", results.toString());
        assertFalse(asked.toString(), asked.contains("/late/none?302"));

        // With a timeout of 1, the answer held back for 2500 ms fails as result 1 with a null
        // body.
        http.setTimeOut(1);
        http.getHttp(5, url + "/late/page?2500");
        until(() -> results.size() == 2);
        assertEquals("5 1 null", results.get(1));
    }

    @Test
    public void downloadsWriteTheirFiles() throws Exception {
        List<String> results = new ArrayList<>();
        File page = new File(context.getCacheDir(), "page.txt"), none = new File(context.getCacheDir(), "none.txt");
        CLDownload download = new CLDownload();
        download.setListener((id, result) -> results.add(id + " " + result));
        // A 404 download reports 1 and leaves no file, while /page is written byte for byte, line
        // break included.
        download.download(1, url + "/page", page.getPath());
        download.download(2, url + "/none", none.getPath());
        until(() -> results.size() == 2);
        assertEquals("[1 0, 2 1]", results.toString());
        assertEquals("첫 줄\n둘째 줄", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        assertFalse(none.exists());

        File late = new File(context.getCacheDir(), "late.txt");
        // Job 3 is dropped by stopAll. Job 4 waits 600 ms yet is reported before job 5, whose
        // answer is immediate, so results arrive in queue order.
        download.download(3, url + "/late/none?300", none.getPath());
        shadowOf(getMainLooper()).idle();
        download.stopAll();
        download.download(4, url + "/late/page?600", late.getPath());
        download.download(5, url + "/page", page.getPath());
        until(() -> results.size() == 4);
        assertEquals("[1 0, 2 1, 4 0, 5 0]", results.toString());
        // Both files hold the same body, one of them fetched through the delayed path.
        assertEquals(page.length(), late.length());
    }

    // L4 ----------------------------------------------------------------------------------------
    @Test
    public void pathsHoldTheAppsFiles() throws IOException {
        // PATH_FILES roots the path under the app's files directory, and the base directory exists
        // right after construction.
        CLPath path = new CLPath(context, CLPath.PATH_FILES, "data");
        assertEquals(new File(context.getFilesDir(), "data").getPath(), path.getPath());
        assertTrue(path.isDir(""));
        path.makeDir("a/b");
        assertTrue(path.isDir("a/b"));

        // Copies the asset into the base directory under its own file name, and the size check
        // ties the copy to the asset's byte count.
        assertTrue(path.copyFromAsset(context, "docs/notice.txt"));
        assertTrue(path.isFile("notice.txt"));
        assertEquals(14, path.getFileSize("notice.txt"));
        CLPath cache = new CLPath(context, CLPath.PATH_CACHE, "copy");
        // Copying to another CLPath keeps the file name, and a missing source returns false.
        assertTrue(path.copyFile("notice.txt", cache));
        assertTrue(cache.isFile("notice.txt"));
        assertFalse(path.copyFile("missing.txt", cache));

        File old = new File(path.getPath("a/b/old.txt"));
        Files.write(old.toPath(), new byte[] {1});
        // Backdated ten days, past the seven-day limit, so the sweep from the base reaches into
        // a/b and deletes the file. The fresh notice.txt survives a sweep of its own.
        old.setLastModified(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
        path.deleteFileExpired("", 7);
        assertFalse(old.exists());
        path.deleteFileExpired("notice.txt", 7);
        assertTrue(path.isFile("notice.txt"));

        path.deleteFile("notice.txt");
        assertFalse(path.isExist("notice.txt"));
        // emptyDir removes what is inside a but keeps a itself, and removeDir with the empty name
        // removes the base directory.
        path.emptyDir("a");
        assertTrue(path.isDir("a") && !path.isExist("a/b"));
        path.removeDir("");
        assertFalse(new File(path.getPath()).exists());
    }

    // L5 ----------------------------------------------------------------------------------------
    /** 40 x 20: red left half, blue right half. */
    private static Bitmap halves() {
        Bitmap bitmap = CLBitmap.createBitmap(40, 20);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Blue fills the whole bitmap first, then red covers x 0 to 20, giving the two halves that
        // the checks sample.
        canvas.drawRect(0, 0, 20, 20, red);
        return bitmap;
    }

    @Test
    public void bitmapsLoadSizeTurnCutAndSave() {
        File file = new File(context.getCacheDir(), "halves.png");
        assertTrue(CLBitmap.saveFile(halves(), file.getPath()));
        assertEquals(new Point(40, 20), CLBitmap.getSize(file.getPath()));
        assertEquals(0, CLBitmap.getRotate(file.getPath()));
        Bitmap loaded = CLBitmap.loadBitmap(file.getPath());
        assertEquals(Color.RED, loaded.getPixel(5, 5));
        assertEquals(Color.BLUE, CLBitmap.loadBitmap(context, Uri.fromFile(file)).getPixel(35, 5));

        // Fitting 40x20 into 20x20 without crop keeps the aspect ratio and gives 20x10.
        Bitmap fit = CLBitmap.loadBitmap(file.getPath(), 20, 20, false);
        assertEquals(new Point(20, 10), new Point(fit.getWidth(), fit.getHeight()));
        // With crop, the bitmap is scaled so its short side fills 10, giving 20x10, and the centre
        // 10x10 is kept. That spans source x 10 to 30, so x 1 falls in red and x 8 in blue.
        Bitmap cropped = CLBitmap.loadBitmap(file.getPath(), 10, 10, true);
        assertEquals(new Point(10, 10), new Point(cropped.getWidth(), cropped.getHeight()));
        assertEquals(Color.RED, cropped.getPixel(1, 5));
        assertEquals(Color.BLUE, cropped.getPixel(8, 5));

        // A 90 degree turn swaps width and height and brings the red half to the top. At angle 0
        // the true flag still puts blue on the left, so it mirrors the image.
        Bitmap turned = CLBitmap.rotateBitmap(halves(), 90, false);
        assertEquals(new Point(20, 40), new Point(turned.getWidth(), turned.getHeight()));
        assertEquals(Color.RED, turned.getPixel(10, 5));
        assertEquals(Color.BLUE, CLBitmap.rotateBitmap(halves(), 0, true).getPixel(5, 5));
        // A crop from x 30 with width 20 would end at 50, past the 40-pixel width, and yields
        // null. The rect form takes the right half.
        assertNull(CLBitmap.cropBitmap(halves(), 30, 0, 20, 10));
        assertEquals(Color.BLUE, CLBitmap.cropBitmap(halves(), new Rect(20, 0, 40, 20)).getPixel(0, 0));
        assertEquals(80, CLBitmap.resizeBitmap(halves(), 80, 40).getWidth());
        Bitmap same = halves();
        // A thumbnail box larger than the bitmap returns the same instance rather than a new one.
        assertSame(same, CLBitmap.thumbBitmap(same, 100, 100, false));
        assertEquals(Color.RED, CLBitmap.copyBitmap(same).getPixel(0, 0));

        Bitmap mask = CLBitmap.createBitmap(10, 10);
        // A default paint is opaque, so the mask covers only x 5 to 10. The masked green keeps
        // that half and is fully transparent where the mask is empty.
        new Canvas(mask).drawRect(5, 0, 10, 10, new Paint());
        Bitmap green = CLBitmap.createBitmap(10, 10);
        green.eraseColor(Color.GREEN);
        Bitmap masked = CLBitmap.maskBitmap(green, mask);
        assertEquals(0, masked.getPixel(2, 5));
        assertEquals(Color.GREEN, masked.getPixel(7, 5));

        View view = new View(context);
        view.setBackgroundColor(Color.YELLOW);
        view.layout(0, 0, 30, 30);
        Bitmap target = CLBitmap.createBitmap(60, 30);
        // The 30x30 yellow capture drawn at x 30 fills only the right half of the target, and the
        // left half stays transparent.
        CLBitmap.drawBitmap(target, 30, 0, CLBitmap.captureBitmap(view));
        assertEquals(Color.YELLOW, target.getPixel(40, 10));
        assertEquals(0, target.getPixel(10, 10));
        assertEquals(Color.YELLOW, CLBitmap.captureBitmap(view, 10, 10, 5, 5).getPixel(2, 2));
        File jpeg = new File(context.getCacheDir(), "halves.jpg");
        assertTrue(CLBitmap.saveFile(halves(), jpeg.getPath(), 90));
        assertEquals(new Point(40, 20), CLBitmap.getSize(jpeg.getPath()));
        assertEquals(new Point(48, 48), CLBitmap.getSize(context, CLUtil.getResMipMap(context, "bank_kmb")));
    }

    @Test
    public void spotStretchKeepsBothEnds() {
        Bitmap wide = CLBitmap.createBitmap(100, 20);
        // Stretching the 40-pixel halves to 100 wide keeps red at the start and blue at the end,
        // with blue in the middle at 50.
        CLSpotBitmap.drawHSpot(new Canvas(wide), null, halves(), 100, 20, 20);
        assertEquals(Color.RED, wide.getPixel(10, 10));
        assertEquals(Color.BLUE, wide.getPixel(50, 10));
        assertEquals(Color.BLUE, wide.getPixel(95, 10));

        Bitmap tall = CLBitmap.createBitmap(20, 100);
        // The vertical form does the same on the turned bitmap: red at the top and blue down to
        // the bottom.
        CLSpotBitmap.drawVSpot(new Canvas(tall), null, CLBitmap.rotateBitmap(halves(), 90, false), 20, 100, 20);
        assertEquals(Color.RED, tall.getPixel(10, 10));
        assertEquals(Color.BLUE, tall.getPixel(10, 50));
        assertEquals(Color.BLUE, tall.getPixel(10, 95));
    }
}
