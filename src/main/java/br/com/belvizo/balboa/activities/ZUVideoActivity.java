/*
 * ZUPlaylistManager's singleton holds the list and the current index. onCreate wires the views,
 * then play(0) starts the first item, and each completion calls play with the next index. The
 * favourite button toggles the current item in ZUFavoriteManager. Subclasses supply the poster
 * image, whether an interstitial ad is used, and how it loads and shows; by default there is no
 * poster resource and no ad.
 */
package br.com.belvizo.balboa.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;

/**
 * Plays the playlist's items in order, from the downloaded file when there is one, else from the
 * content URL, and closes after the last.
 */
public class ZUVideoActivity extends ZUActivity {

    protected VideoView videoView;
    protected ImageView poster;
    protected ImageView favorite;

    /**
     * The app's own "<package>.VideoActivity" when it has one.
     */
    public static Class<?> appClass() {
        try {
            // Reflection lets the app subclass this screen without this code knowing the class; it
            // needs ZUApplication.onCreate to have run, since it reads that static context.
            return Class.forName(ZUApplication.getContext().getPackageName() + ".VideoActivity");
        } catch (ClassNotFoundException e) {
            return ZUVideoActivity.class;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = findViewById(R.id.videoView);
        poster = findViewById(R.id.videoPoster);
        favorite = findViewById(R.id.videoFavorite);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The poster covers the view until the media is prepared, then is hidden so the
                // video shows.
                poster.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ZUPlaylistManager playlist = ZUPlaylistManager.getInstance();
                // Example: with 3 items at index 1, 2 < 3, so play(2) runs; at index 2, 3 < 3
                // fails and the screen closes.
                if (playlist.getCurrentIndex() + 1 < playlist.getItems().size()) {
                    play(playlist.getCurrentIndex() + 1);
                } else {
                    // The ad is shown before finish only when a subclass opts in; loadInterstitial
                    // ran in onCreate under the same check.
                    if (shouldLoadAd()) {
                        showInterstitial();
                    }
                    finish();
                }
            }
        });
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZUProduct product = ZUPlaylistManager.getInstance().getCurrentItem();
                if (ZUFavoriteManager.getInstance().isProductFavorite(product)) {
                    ZUFavoriteManager.getInstance().removeProduct(product);
                } else {
                    ZUFavoriteManager.getInstance().addProduct(product);
                }
                // The selected state is read back from the manager after the toggle, so the icon
                // matches what was stored.
                favorite.setSelected(ZUFavoriteManager.getInstance().isProductFavorite(product));
            }
        });

        // Loading at start gives the ad time to be ready when the last item completes.
        if (shouldLoadAd()) {
            loadInterstitial();
        }
        // An empty playlist would make getCurrentItem throw, so the screen closes instead of
        // playing.
        if (ZUPlaylistManager.getInstance().getItems().isEmpty()) {
            finish();
        } else {
            play(0);
        }
    }

    protected void play(int index) {
        // The index is stored first, because getCurrentItem, the completion listener, the
        // favourite button and the cast manager all read it from the manager.
        ZUPlaylistManager.getInstance().setCurrentIndex(index);
        ZUProduct product = ZUPlaylistManager.getInstance().getCurrentItem();

        // The poster shows again for each item until that item's onPrepared hides it.
        poster.setImageResource(getImageResouce(product));
        poster.setVisibility(View.VISIBLE);
        favorite.setSelected(ZUFavoriteManager.getInstance().isProductFavorite(product));

        // A downloaded product plays from its local file; otherwise it streams from the content
        // URL.
        if (product.isDownloaded()) {
            videoView.setVideoURI(Uri.fromFile(ZUDownloadManager.getInstance().getFile(product)));
        } else {
            videoView.setVideoURI(Uri.parse(ZUDownloadManager.getInstance().getContentUrl(product)));
        }
        videoView.start();
    }

    public int getImageResouce(ZUProduct product) {
        // Subclasses return the drawable resource of the product's poster.
        return 0;
    }

    public boolean shouldLoadAd() {
        // With false, no ad is loaded or shown unless a subclass overrides this.
        return false;
    }

    public void loadInterstitial() {
    }

    public void showInterstitial() {
    }
}
