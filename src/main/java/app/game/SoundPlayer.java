package app.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Handles one of the game's sounds (i.e. sound effect and/or music).
 */
public class SoundPlayer {
    private Player player;


    /**
     * Constructs a new sound.
     *
     * @param file file name
     */
    public SoundPlayer(String file) {
          InputStream is;
          int soundType;

          try {
            // Open the sound file; its first byte tells the format
            is = "".getClass().getResourceAsStream("/" + file + ".b");

            soundType = is.read();

            switch (soundType) {
            case 0: // wav
            player = Manager.createPlayer (is, "audio/x-wav");
            break;

            case 1: // midi
            player = Manager.createPlayer (is, "audio/midi");
            break;

            case 2: // amr
            player = Manager.createPlayer (is, "audio/amr");
            break;

            case 3: // mp3
            player = Manager.createPlayer (is, "audio/mpeg");
            break;

            default:

            break;
        }

          } catch (Throwable e) {
            throw rethrow(e);
        }


    }


    /**
     * Prepares the sound to be played.
     *
     * @return true if the sound could be prepared. Otherwise, false.
     */
    public boolean prepare() {
        if (player == null) {
            return false;
        }

          try {
            player.realize ();
            player.prefetch ();

            // Set the volume
            VolumeControl vc;
            vc = (VolumeControl)player.getControl ("VolumeControl");
            if (vc != null) {
            vc.setLevel (GameScreen.volume);
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }

        return true;
    }


    /**
     * Releases the sound's resources.
     */
    public void release() {
        if (player == null) {
            return;
        }

        try {
            player.stop();
            player.deallocate();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Plays the sound as if it was a music.
     *
     * @return always true
     */
    public boolean playLooped() {
        try {
            player.setLoopCount(10000);
            player.start();
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return true;
    }


    /**
     * Plays the sound just once.
     *
     * @return always true
     * */
    public boolean playOnce() {
        try {
            player.setLoopCount(1);
            player.start();
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return true;
    }

    // Throws the given exception unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
