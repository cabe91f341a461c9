/*
 * Keeps favorite product IDs in named lists and stores each list in the "BALBOA_FAVS"
 * SharedPreferences file as a JSON array of strings. The entry "preferencesKey" holds the JSON
 * array of list names, and every other entry is named after one of those lists. A single instance,
 * created lazily by getInstance, loads everything into memory on construction. The overloads
 * without a key act on the first name in preferencesKey, and the keyed overloads act on a named
 * list. Add, remove and move change the in-memory list first and then write it back with a
 * synchronous commit.
 */
package br.com.belvizo.balboa.models.managers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.belvizo.balboa.ZUApplication;
import br.com.belvizo.balboa.models.entities.ZUProduct;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ZUFavoriteManager {

    /**
     * The shared instance, set by the first getInstance call and reused by every later call.
     */
    private static ZUFavoriteManager favoriteManager;
    /**
     * The ordered list names; element 0 is the list the overloads without a key use.
     */
    private List<String> preferencesKey;
    private SharedPreferences preferences;
    /**
     * List name to that list's product IDs; these lists are changed in place and then saved.
     */
    private HashMap<String, List<String>> idsPreferences;


    /**
     * Loading here means the first getInstance reads preferences, so ZUApplication.getContext()
     * must already return a context by then.
     */
    private ZUFavoriteManager() {
        checkFavoriteDatabase();
    }

    public static ZUFavoriteManager getInstance() {
        if (favoriteManager == null) {
            favoriteManager = new ZUFavoriteManager();
        }
        return favoriteManager;
    }

    /**
     * On first run nothing is saved yet, so one empty "default" list is created only in memory and
     * written on the first save; otherwise the name array is decoded and each name's ID array is
     * read from the entry of the same name.
     */
    private void checkFavoriteDatabase() {
        preferences = ZUApplication.getContext().getSharedPreferences("BALBOA_FAVS", Context.MODE_PRIVATE);

        Gson gson = new Gson();

        String favArray = preferences.getString("preferencesKey", null);

        if (favArray == null) {
            preferencesKey = new ArrayList<>();
            preferencesKey.add("default");

            idsPreferences = new HashMap<>();
            idsPreferences.put("default", new ArrayList<String>());
        } else {
            String[] savedKeys = gson.fromJson(favArray, String[].class);
            // Arrays.asList returns a fixed-size list, so it is copied into a LinkedList to let
            // add and remove work later.
            preferencesKey = new LinkedList<>(Arrays.asList(savedKeys));
            idsPreferences = new HashMap<>();

            for (String userKey : preferencesKey) {
                String[] savedIds = gson.fromJson(preferences.getString(userKey, ""), String[].class);
                idsPreferences.put(userKey, new LinkedList<>(Arrays.asList(savedIds)));
            }
        }
    }

    public boolean isProductFavorite(ZUProduct prod) {
        // List.contains compares ID strings with equals, scanning the whole list.
        return idsPreferences.get(preferencesKey.get(0)).contains(prod.getProductID());
    }

    private boolean isProductFavorite(ZUProduct prod, String preferenceKey) {
        return idsPreferences.get(preferenceKey).contains(prod.getProductID());
    }

    /**
     * Writes the list names and the first list's IDs under the "default" entry.
     */
    private void saveData() {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString("preferencesKey", gson.toJson(preferencesKey));
        editor.putString("default", gson.toJson(idsPreferences.get(preferencesKey.get(0))));
        editor.commit();
    }

    /**
     * Only forKey's entry and the names entry are rewritten; other lists' entries stay as saved.
     */
    private void saveData(String forKey) {
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        editor.putString("preferencesKey", gson.toJson(preferencesKey));
        editor.putString(forKey, gson.toJson(idsPreferences.get(forKey)));
        editor.commit();
    }

    /**
     * Returns the live list, so a caller's edits change the manager's state but reach storage only
     * on the next save.
     */
    public List<String> defaultList() {
        return idsPreferences.get(preferencesKey.get(0));
    }

    public ArrayList<ZUProduct> defaultProductList() {
        ArrayList<ZUProduct> prodList = new ArrayList<>();

        // Keeps the saved order, resolving each ID through ZUProductManager and adding whatever it
        // returns.
        for (String id : idsPreferences.get(preferencesKey.get(0))) {
            prodList.add(ZUProductManager.getInstance().getProductWithID(id));
        }

        return prodList;
    }

    public void addProduct(ZUProduct prod) {
        // Duplicate adds are ignored, so IDs stay unique; a new ID is appended at the end and
        // storage is written only when something changed.
        if (!this.isProductFavorite(prod)) {
            idsPreferences.get(preferencesKey.get(0)).add(prod.getProductID());
            saveData();
        }
    }

    public void addProduct(ZUProduct prod, String preferenceKey) {
        // preferenceKey must already be a key in the map, because get is called on it and its
        // result used directly.
        if (!this.isProductFavorite(prod, preferenceKey)) {
            idsPreferences.get(preferenceKey).add(prod.getProductID());
            saveData(preferenceKey);
        }
    }

    public void removeProduct(ZUProduct prod) {
        if (this.isProductFavorite(prod)) {
            List<String> tempArray = idsPreferences.get(preferencesKey.get(0));
            // remove with a String argument removes the first equal element, not an index.
            tempArray.remove(prod.getProductID());
            idsPreferences.remove(preferencesKey.get(0));
            idsPreferences.put(preferencesKey.get(0), tempArray);
            saveData();
        }
    }

    public void removeProduct(ZUProduct prod, String preferenceKey) {
        if (this.isProductFavorite(prod, preferenceKey)) {
            List<String> tempArray = idsPreferences.get(preferenceKey);
            tempArray.remove(prod.getProductID());

            idsPreferences.remove(preferenceKey);
            idsPreferences.put(preferenceKey, tempArray);
            saveData(preferenceKey);
        }
    }

    /**
     * Indexes refer to the list before and after removing the item: for [a,b,c] with from 0 and to
     * 2, removal gives [b,c] and inserting at 2 gives [b,c,a]; indexes out of range throw
     * IndexOutOfBoundsException.
     */
    public void moveProductAtIndex(int from, int to) {
        List<String> tempArray = idsPreferences.get(preferencesKey.get(0));
        String objectToBeReordered = tempArray.get(from);
        tempArray.remove(from);
        tempArray.add(to, objectToBeReordered);

        idsPreferences.remove(preferencesKey.get(0));
        idsPreferences.put(preferencesKey.get(0), tempArray);
        saveData();
    }

    public void moveProductAtIndex(int from, int to, String preferenceKey) {
        List<String> tempArray = idsPreferences.get(preferenceKey);
        String objectToBeReordered = tempArray.get(from);
        tempArray.remove(from);
        tempArray.add(to, objectToBeReordered);

        idsPreferences.remove(preferenceKey);
        idsPreferences.put(preferenceKey, tempArray);
        saveData(preferenceKey);
    }

    /**
     * Returns the live name list, not a copy.
     */
    public List<String> getPreferencesList() {
        return preferencesKey;
    }

}
