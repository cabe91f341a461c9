/*
 * Product tile: shows the product name, a thumbnail and an overlay icon for the locked,
 * not-downloaded or favorite state, then keeps that overlay and a progress bar in step with the
 * base class's download callbacks. Clicks go to the shop for locked products, to casting or the
 * player for downloaded ones, and start a download otherwise.
 */
package br.com.belvizo.vilasesamo;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.belvizo.balboa.activities.ZUActivity;
import br.com.belvizo.balboa.addons.videoplayer.ZUPlaylistManager;
import br.com.belvizo.balboa.addons.videoplayer.chromecast.ZUChromecastManager;
import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUFavoriteManager;
import br.com.belvizo.balboa.support.ui.ZUProductView;
import br.com.belvizo.vilasesamo.models.ZUSubscriptionManager;

public class ProductView extends ZUProductView {

    private ProgressBar progressBar;
    ImageView thumb;

    public ProductView(Context context, ZUProduct prod) {
        super(context, prod);
        setupInterface();
    }


    /**
     * Called from the constructor after super(context, prod) returns, so product is already set
     * when the icons are chosen.
     */
    private void setupInterface() {
        thumb = findViewById(R.id.hm_thumb);
        progressBar = findViewById(R.id.download_progressbar);

        ((TextView) findViewById(R.id.hm_thumb_title)).setText(product.getName());

        try {
            // The drawable name is built from the asset name, e.g. assets "abc" looks up
            // "hm_th_abc"; getIdentifier returns 0 when no such drawable exists.
            int id = getResources().getIdentifier("hm_th_" + product.getAssets(), "drawable", getContext().getPackageName());
            thumb.setBackgroundResource(id);
        } catch (Exception e) {
            // thumbnail is optional
        }

        // Check order matters: locked wins, then a downloaded product shows the favorite icon only
        // if it is in the default favorites list, and any other product shows the download icon.
        if (!product.isPurchased() && !ZUSubscriptionManager.getInstance().isUnlocked(product)) {
            thumb.setImageResource(R.drawable.hm_lock);
        } else if (product.isDownloaded()) {
            if (ZUFavoriteManager.getInstance().isProductFavorite(product)) {
                thumb.setImageResource(R.drawable.hm_favorite);
            }
        } else {
            thumb.setImageResource(R.drawable.hm_download);
        }

        setOnClickListener(onClickProductView());

        // View.setForeground exists only from API 23, so older devices get no ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setForeground(getResources().getDrawable(R.drawable.op_ripple_maskless));
        }

        // A download already running for this product when the tile is built gets the in-progress
        // look at once.
        if (ZUDownloadManager.getInstance().isDownloadingProduct(product)) {
            onDownloadStarted();
        }
    }


    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        // Taps are disabled while downloading, so a click cannot start a second download.
        setClickable(false);
        thumb.setImageResource(R.drawable.hm_download);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDownloadFinished() {
        super.onDownloadFinished();
        setClickable(true);
        if (ZUFavoriteManager.getInstance().isProductFavorite(product)) {
            thumb.setImageResource(R.drawable.hm_favorite);
        } else {
            // Resource 0 clears the overlay image.
            thumb.setImageResource(0);
        }
        progressBar.setVisibility(View.INVISIBLE);
        // Progress is reset so the next download starts from an empty bar.
        progressBar.setProgress(0);
    }

    @Override
    public void onDownloadFailed() {
        super.onDownloadFailed();
        setClickable(true);
        thumb.setImageResource(R.drawable.hm_download);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    public void onProgress(long downloaded, long total) {
        super.onProgress(downloaded, total);
        // The 1.0 forces floating-point division: 512 of 2048 bytes gives 0.25, times 100 is 25,
        // whereas integer division would stay 0 until the download finished.
        progressBar.setProgress((int) ((downloaded * 1.0 / total) * 100));
    }

    @Override
    public void onRestore() {
        super.onRestore();
        setClickable(true);
        if (product.isDownloaded()) {
            if (ZUFavoriteManager.getInstance().isProductFavorite(product)) {
                thumb.setImageResource(R.drawable.hm_favorite);
            }
        } else {
            thumb.setImageResource(R.drawable.hm_download);
        }
    }


    @Override
    public View.OnClickListener onClickProductView() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!product.isPurchased() && !ZUSubscriptionManager.getInstance().isUnlocked(product)) {
                    onProductClickListener.openShopWithProduct(product);
                } else {
                    if (product.isDownloaded()) {

                        // While casting, the product becomes the playlist and is sent to the cast
                        // device; getContext() must be a ZUActivity for the cast.
                        if (ZUChromecastManager.isCasting) {
                            ZUPlaylistManager.getInstance().setItems(product);
                            ZUChromecastManager.loadMediaChromecast((ZUActivity) getContext());
                        } else {
                            onProductClickListener.openVideoWithProduct(product);
                        }

                    } else {
                        product.download();
                    }
                }
            }
        };
    }


    @Override
    protected int getLayoutResourceId() {
        return R.layout.product_view;
    }
}
