package br.com.belvizo.balboa.models.entities;

import java.util.ArrayList;

/**
 * A group of products in one language, bought together: its ID is the in-app SKU that buys it.
 */
public class ZUCollection {

    private String collectionID;
    private String name;
    private String group;
    private String language;
    private ArrayList<ZUProduct> products = new ArrayList<>();

    public String getCollectionID() {
        return collectionID;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getLanguage() {
        return language;
    }

    public ArrayList<ZUProduct> getProducts() {
        return products;
    }

    public void linkProducts() {
        for (ZUProduct product : products) {
            product.collection = this;
        }
    }
}
