/*
 * Holds one shared playlist, created on the first getInstance call. Setting the items resets the
 * index to 0; the video screen and the cast manager then read and advance the current index.
 */
package br.com.belvizo.balboa.addons.videoplayer;

import br.com.belvizo.balboa.models.entities.ZUProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * What the video screen and the cast device play, and which item is playing.
 */
public class ZUPlaylistManager {

    private static ZUPlaylistManager instance;
    private List<ZUProduct> items = new ArrayList<>();
    /**
     * An index into items; nothing here checks its range.
     */
    private int currentIndex;

    public static ZUPlaylistManager getInstance() {
        if (instance == null) {
            instance = new ZUPlaylistManager();
        }
        return instance;
    }

    public void setItems(ZUProduct product) {
        ArrayList<ZUProduct> items = new ArrayList<>();
        items.add(product);
        setItems(items);
    }

    public void setItems(List<ZUProduct> items) {
        // The list is copied, so later changes to the caller's list don't alter the playlist.
        this.items = new ArrayList<>(items);
        currentIndex = 0;
    }

    public List<ZUProduct> getItems() {
        return items;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ZUProduct getCurrentItem() {
        // Throws IndexOutOfBoundsException when items is empty or the index is past the end;
        // ZUVideoActivity checks for an empty list before calling play.
        return items.get(currentIndex);
    }
}
