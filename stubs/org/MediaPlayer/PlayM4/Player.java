// Stand-in for the PlayM4 video player (org.MediaPlayer.PlayM4), a native decoder and renderer that
// the JVM can't load: it hands out ports and takes the stream; each chunk put in counts as one
// shown 1080x1920 frame (reported to the display callback), but no picture is decoded.
package org.MediaPlayer.PlayM4;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Player {

    /** Size reported for every frame shown: the engine stand-in's peer screen in its first display mode. */
    public static final int FRAME_WIDTH = 1080;
    public static final int FRAME_HEIGHT = 1920;

    private static final Player INSTANCE = new Player();

    private int nextPort;
    private final Map<Integer, PlayerCallBack.PlayerDisplayCB> displayCallbacks = new ConcurrentHashMap<>();

    public static class MPInteger {
        public int value;
    }

    public static Player getInstance() {
        return INSTANCE;
    }

    public synchronized int getPort() {
        return nextPort++;
    }

    public boolean setStreamOpenMode(int port, int mode) {
        return true;
    }

    public boolean openStream(int port, byte[] header, int headerSize, int bufferSize) {
        return true;
    }

    public boolean setHardDecode(int port, int decode) {
        return true;
    }

    public boolean playEx(int port, Object surface) {
        return true;
    }

    public boolean setVideoWindowEx(int port, int regionNum, Object surface) {
        return true;
    }

    /** Called once for every chunk inputData takes on the port; null removes it. */
    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callback) {
        if (callback == null) {
            displayCallbacks.remove(port);
        } else {
            displayCallbacks.put(port, callback);
        }
        return true;
    }

    public boolean inputData(int port, byte[] data, int length) {
        PlayerCallBack.PlayerDisplayCB callback = displayCallbacks.get(port);
        if (callback != null && length > 0) {
            callback.onDisplay(port, null, 0, FRAME_WIDTH, FRAME_HEIGHT, 0, 0, 0);
        }
        return true;
    }

    /** Nothing is decoded, so there is no picture to give. */
    public boolean getJPEG(int port, byte[] buffer, int bufferSize, MPInteger size) {
        size.value = 0;
        return false;
    }

    public boolean stop(int port) {
        return true;
    }

    public boolean closeStream(int port) {
        return true;
    }

    public boolean freePort(int port) {
        displayCallbacks.remove(port);
        return true;
    }
}
