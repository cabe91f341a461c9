/*
 * A catalogue entry with an ID, name and assets. Purchase and download state aren't stored here;
 * ZUProductManager and ZUDownloadManager are asked each time.
 */
package br.com.belvizo.balboa.models.entities;

import br.com.belvizo.balboa.models.managers.ZUDownloadManager;
import br.com.belvizo.balboa.models.managers.ZUProductManager;

/**
 * One video of the catalogue. Its collection is set when the catalogue is read.
 */
public class ZUProduct {

    private String productID;
    private String name;
    private String assets;
    /**
     * transient keeps this back-reference out of serialisation, which avoids the
     * collection-to-products-to-collection cycle; ZUCollection.linkProducts sets it.
     */
    transient ZUCollection collection;

    public String getProductID() {
        return productID;
    }

    public String getName() {
        return name;
    }

    public String getAssets() {
        return assets;
    }

    public ZUCollection getCollection() {
        return collection;
    }

    public boolean isPurchased() {
        return ZUProductManager.getInstance().isPurchased(this);
    }

    public boolean isDownloaded() {
        // True only while the file at the download manager's path exists, so deleting that file
        // makes this false.
        return ZUDownloadManager.getInstance().getFile(this).exists();
    }

    public void download() {
        ZUDownloadManager.getInstance().download(this);
    }
}
