/*
 * Builds the catalogue once, on the first getInstance, from a JSON asset. It flattens every
 * collection's products into one list, which the lookups and filters scan in catalogue order.
 * Purchases are boolean flags that activateProductWithID writes to preferences and isPurchased
 * reads back.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUCollection;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The catalogue, read once from the "catalogue.json" asset, and what has been bought, kept in the
 * "BALBOA_PRODUCTS" preferences file under the purchased collection or product ID.
 */
public class ZUProductManager {

    private static ZUProductManager productManager;
    private List<ZUCollection> collections;
    private final ArrayList<ZUProduct> products = new ArrayList<>();
    private SharedPreferences preferences;

    private ZUProductManager() {
        Context context = ZUApplication.getContext();
        preferences = context.getSharedPreferences("BALBOA_PRODUCTS", Context.MODE_PRIVATE);
        // Any read or parse failure is rethrown unchecked, so getInstance fails rather than
        // leaving an empty catalogue.
        try (Reader reader = new InputStreamReader(context.getAssets().open("catalogue.json"), "UTF-8")) {
            // Arrays.asList gives a fixed-size list, so callers of getCollections can't add or
            // remove collections.
            collections = Arrays.asList(new Gson().fromJson(reader, ZUCollection[].class));
        } catch (Exception e) {
            throw new IllegalStateException("catalogue.json can't be read", e);
        }
        for (ZUCollection collection : collections) {
            collection.linkProducts();
            products.addAll(collection.getProducts());
        }
    }

    public static ZUProductManager getInstance() {
        if (productManager == null) {
            productManager = new ZUProductManager();
        }
        return productManager;
    }

    public List<ZUCollection> getCollections() {
        return collections;
    }

    public ZUProduct getProductWithID(String productID) {
        // Linear scan; returns null for an unknown ID and the first match if IDs repeat.
        for (ZUProduct product : products) {
            if (product.getProductID().equals(productID)) {
                return product;
            }
        }
        return null;
    }

    /**
     * A collection ID unlocks every product of that collection.
     */
    public void activateProductWithID(String productID, boolean active) {
        // commit writes synchronously, so the flag is stored when this returns; passing false
        // revokes the unlock.
        preferences.edit().putBoolean(productID, active).commit();
    }

    public boolean isPurchased(ZUProduct product) {
        // True when either the product's own key or its collection's key is set; a missing key
        // reads as false.
        return preferences.getBoolean(product.getProductID(), false)
                || preferences.getBoolean(product.getCollection().getCollectionID(), false);
    }

    public boolean shouldShowPromo() {
        for (ZUProduct product : products) {
            // Stops at the first product that reports not purchased; an empty catalogue gives
            // false.
            if (!product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<ZUProduct> downloadedProducts() {
        ArrayList<ZUProduct> downloaded = new ArrayList<>();
        for (ZUProduct product : products) {
            // Collects in catalogue order, from what each product reports.
            if (product.isDownloaded()) {
                downloaded.add(product);
            }
        }
        return downloaded;
    }
}
