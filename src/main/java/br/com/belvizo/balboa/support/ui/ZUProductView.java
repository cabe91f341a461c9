/*
 * A base tile that inflates its subclass's layout into itself and takes its context as click
 * listener when it can. It registers with the download manager, and each of the manager's
 * callbacks does nothing unless a subclass overrides it.
 */
package br.com.belvizo.balboa.support.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import br.com.belvizo.balboa.models.entities.ZUProduct;
import br.com.belvizo.balboa.models.managers.ZUDownloadManager;

/**
 * A product's tile. It hears about its product's download from ZUDownloadManager and reports taps
 * to its activity, when that activity is an OnProductClickListener.
 */
public abstract class ZUProductView extends FrameLayout {

    public interface OnProductClickListener {
        void openShopWithProduct(ZUProduct product);

        void openVideoWithProduct(ZUProduct product);
    }

    protected ZUProduct product;
    protected OnProductClickListener onProductClickListener;

    public ZUProductView(Context context, ZUProduct product) {
        super(context);
        this.product = product;
        // getLayoutResourceId runs here, before the subclass constructor body, so it must not read
        // subclass fields.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        if (context instanceof OnProductClickListener) {
            onProductClickListener = (OnProductClickListener) context;
        }
        // The manager holds tiles weakly, so no unregistering is needed.
        ZUDownloadManager.getInstance().addView(this);
    }

    public ZUProduct getProduct() {
        return product;
    }

    public abstract View.OnClickListener onClickProductView();

    public void onDownloadStarted() {
    }

    public void onDownloadFinished() {
    }

    public void onDownloadFailed() {
    }

    /**
     * total is -1 when the server sends no length.
     */
    public void onProgress(long downloaded, long total) {
    }

    public void onRestore() {
    }

    protected abstract int getLayoutResourceId();
}
