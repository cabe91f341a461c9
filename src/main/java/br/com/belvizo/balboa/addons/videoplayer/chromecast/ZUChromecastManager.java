package br.com.belvizo.balboa.addons.videoplayer.chromecast;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

import stubs.CastDevice;

/**
 * The cast session: while one is open, products play on the cast device instead of the video
 * screen. The device streams from the content URL, as it can't reach the app's files.
 */
public class ZUChromecastManager {

    public static boolean isCasting;
    private static CastDevice device;

    public static void toggleSession() {
        if (isCasting) {
            device.disconnect();
            device = null;
            isCasting = false;
        } else {
            device = CastDevice.connect();
            isCasting = device != null;
        }
    }

    public static void loadMediaChromecast(ZUActivity activity) {
        if (!isCasting) {
            return;
        }
        ZUProduct product = ZUPlaylistManager.getInstance().getCurrentItem();
        device.load(ZUDownloadManager.getInstance().getContentUrl(product), product.getName());
    }
}
