// Stand-in for the PlayM4 video player's callback types (org.MediaPlayer.PlayM4).
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {

    public interface PlayerDisplayCB {
        void onDisplay(int port, byte[] buffer, int size, int width, int height, int stamp, int type, int reserved);
    }
}
