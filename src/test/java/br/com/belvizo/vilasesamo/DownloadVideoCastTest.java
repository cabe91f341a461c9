/*
 * Robolectric tests, under a Portuguese locale, of a download with progress, a failed download,
 * playlist playback and casting. setUp starts a local HTTP server on the content URL's port. It
 * serves one product's 2000-byte video in two halves and holds the second half back on a latch, so
 * a test can watch partial progress. A purchase flag is set before the home screen starts.
 */
package br.com.belvizo.vilasesamo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.CastDevice;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt")
public class DownloadVideoCastTest {

    private static final String FOLHA = "br.com.belvizo.vilasesamo.baega.pt.floresta";
    private HttpServer server;
    private final CountDownLatch secondHalf = new CountDownLatch(1);
    private final byte[] video = new byte[2000];
    private ZUProduct product;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        Support.reset(true);
        Support.bindBilling();
        Arrays.fill(video, (byte) 7);
        // The port comes from R.string.content_url, so the server answers where
        // ZUDownloadManager.getContentUrl points.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.content_url)).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Only this product's path is registered, so a request for any other product gets a 404
        // from the server.
        server.createContext("/" + FOLHA + ".mp4", exchange -> {
            // Declaring all 2000 bytes up front lets the client know the total while only half has
            // arrived.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(video, 0, 1000);
                body.flush();
                // Waits up to 10 seconds for the test to release the rest; after a timeout the
                // second half is sent anyway.
                secondHalf.await(10, TimeUnit.SECONDS);
                body.write(video, 1000, 1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        // Marks this ID as purchased before the home screen starts; isPurchased also accepts a
        // collection's ID.
        ZUProductManager.getInstance().activateProductWithID("br.com.belvizo.vilasesamo.baega.pt", true);
        product = ZUProductManager.getInstance().getProductWithID(FOLHA);
        home = Support.start(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void aPurchasedProductsTapDownloadsItWithProgress() throws Exception {
        ProductView tile = HomeTest.tile(home, FOLHA);
        ProgressBar progress = tile.findViewById(R.id.download_progressbar);
        tile.performClick();
        // The ID enters the downloading set synchronously on the tap, before any bytes arrive.
        assertTrue(ZUDownloadManager.getInstance().isDownloadingProduct(product));
        assertEquals(View.VISIBLE, progress.getVisibility());

        // 1000 of 2000 bytes gives 50; while the body sits in the .part file, the product reports
        // not downloaded.
        Support.idleUntil(() -> progress.getProgress() == 50);
        assertFalse(product.isDownloaded());
        secondHalf.countDown();
        // Waits for the posted task that removes the ID, which runs only after the rename.
        Support.idleUntil(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(product));

        assertArrayEquals(video, Files.readAllBytes(ZUDownloadManager.getInstance().getFile(product).toPath()));
        assertEquals(0, HomeTest.overlay(tile));
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(Arrays.asList(product), ZUProductManager.getInstance().downloadedProducts());
    }

    @Test
    public void aFailedDownloadLeavesNothingAndShowsTheDownloadIconAgain() throws Exception {
        // fundodomar has no path on the server, so its download fails with a non-200 status.
        ZUProduct missing = ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.baega.pt.fundodomar");
        ProductView tile = HomeTest.tile(home, missing.getProductID());
        tile.performClick();
        Support.idleUntil(() -> !ZUDownloadManager.getInstance().isDownloadingProduct(missing));

        File file = ZUDownloadManager.getInstance().getFile(missing);
        // Neither the final file nor the .part file may remain after a failure.
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".part").exists());
        assertEquals(br.com.belvizo.vilasesamo.R.drawable.hm_download, HomeTest.overlay(tile));
        assertTrue(tile.isClickable());
    }

    @Test
    public void aDownloadedProductsTapOpensTheVideoScreen() throws Exception {
        // Writing the file directly is enough for the tile to treat the product as downloaded.
        Files.write(ZUDownloadManager.getInstance().getFile(product).toPath(), video);
        HomeTest.tile(home, FOLHA).performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(product), ZUPlaylistManager.getInstance().getItems());
    }

    @Test
    public void theVideoScreenPlaysThePlaylistInOrderAndClosesAfterTheLast() throws Exception {
        Files.write(ZUDownloadManager.getInstance().getFile(product).toPath(), video);
        ZUProduct streamed = ZUProductManager.getInstance().getProductWithID("br.com.belvizo.vilasesamo.baega.pt.fundodomar");
        // The first item plays from its local file; the second has no file and streams from the
        // server's URL.
        ZUPlaylistManager.getInstance().setItems(Arrays.asList(product, streamed));

        VideoActivity player = Support.start(VideoActivity.class, null);
        VideoView videoView = player.findViewById(R.id.videoView);
        assertEquals(Uri.fromFile(ZUDownloadManager.getInstance().getFile(product)).toString(), shadowOf(videoView).getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.videoPoster).getVisibility());

        // Completion of the first item moves to the next; completion of the last finishes the
        // activity.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals("http://127.0.0.1:8642/" + streamed.getProductID() + ".mp4", shadowOf(videoView).getVideoURIString());
        player.findViewById(R.id.videoFavorite).performClick();
        assertTrue(ZUFavoriteManager.getInstance().isProductFavorite(streamed));
        assertTrue(player.findViewById(R.id.videoFavorite).isSelected());
        assertFalse(player.isFinishing());

        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void whileCastingADownloadedProductPlaysOnTheCastDevice() throws Exception {
        Files.write(ZUDownloadManager.getInstance().getFile(product).toPath(), video);
        // The first cast tap opens a session, and the tile tap then loads the content URL on the
        // connected CastDevice and starts no activity, even for a downloaded product.
        home.findViewById(br.com.belvizo.vilasesamo.R.id.btnCast).performClick();
        HomeTest.tile(home, FOLHA).performClick();

        assertEquals(Arrays.asList("http://127.0.0.1:8642/" + FOLHA + ".mp4"), CastDevice.connected().loaded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A second tap ends the session, so the same tile opens the video screen again.
        home.findViewById(br.com.belvizo.vilasesamo.R.id.btnCast).performClick();
        assertNull(CastDevice.connected());
        HomeTest.tile(home, FOLHA).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
