// Stand-in for the PlayM4 video player (org.MediaPlayer.PlayM4), a native decoder and renderer that
// the JVM can't load: it hands out ports and takes the stream, but decodes and shows nothing.
package org.MediaPlayer.PlayM4;

public class Player {

    private static final Player INSTANCE = new Player();

    private int nextPort;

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

    /** No frame is ever decoded, so the callback is never called. */
    public boolean setDisplayCB(int port, PlayerCallBack.PlayerDisplayCB callback) {
        return true;
    }

    public boolean inputData(int port, byte[] data, int length) {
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
        return true;
    }
}
