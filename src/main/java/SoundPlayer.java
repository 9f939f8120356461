import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource over MMAPI. Kind 0 is MIDI and 2 MP3, both music that loops; kind 1
 * is a WAV effect that plays once from its start on each play(). Where the host cannot open the
 * sound, the player stays silent and the game goes on.
 */
public final class SoundPlayer {

    private static final String[] TYPES = { "audio/midi", "audio/x-wav", "audio/mpeg" };

    /**
     * Level times 10, 0 to 60.
     */
    public int volume;
    private final int kind;
    private Player player;

    public SoundPlayer(String name, int kind) {
        this.kind = kind;
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            player = Manager.createPlayer(in, TYPES[kind]);
            if (kind != 1) {
                player.setLoopCount(-1);
            }
            player.realize();
            player.prefetch();
        } catch (Exception e) {
            close();
        }
    }

    /**
     * Starts at the current volume.
     */
    public void play() {
        try {
            if (kind == 1) {
                player.stop();
                player.setMediaTime(0);
            }
            applyVolume();
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Stops where it is; the next play() of music goes on from there.
     */
    public void pause() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    public void close() {
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
    }

    public void applyVolume() {
        try {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            control.setLevel(volume);
        } catch (Exception e) {
        }
    }
}
