/*
 * Stand-in for a cast device (a TV receiver that these machines lack): it accepts one session at
 * a time and keeps and logs the media it is asked to play. It plays nothing.
 */
package stubs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CastDevice {

    private static CastDevice connected;
    private final List<String> loaded = new ArrayList<>();

    public static CastDevice connect() {
        if (connected != null) {
            return null;
        }
        connected = new CastDevice();
        Log.i("CastDevice", "session started");
        return connected;
    }

    public static CastDevice connected() {
        return connected;
    }

    public void disconnect() {
        connected = null;
        Log.i("CastDevice", "session ended");
    }

    public void load(String url, String title) {
        loaded.add(url);
        Log.i("CastDevice", "playing " + title + " from " + url);
    }

    public List<String> loaded() {
        return loaded;
    }
}
