/*
 * Wraps one looping MIDI player for the race.mid resource. load creates and prefetches it only
 * when none exists, and play starts it only from the prefetched state. stop closes a started
 * player and drops it, so the next play builds a fresh one. A failed creation leaves player null,
 * and play then does nothing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {
    private Player player = null;

    public void load() {
        if (this.player == null) {
            InputStream stream = getClass().getResourceAsStream("/race.mid");
            try {
                this.player = Manager.createPlayer(stream, "audio/midi");
                this.player.realize();
                this.player.prefetch();
                // A large finite loop count keeps the track repeating.
                this.player.setLoopCount(16777215);
            } catch (MediaException e) {
                this.player = null;
                return;
            } catch (IOException e) {
                return;
            } finally {
                // Runs after creation succeeds or fails, so the resource stream does not stay
                // open.
                try {
                    stream.close();
                } catch (Exception e) {
                    // closing failures are ignored
                }
            }
        }
    }

    public void play() {
        load();
        if (this.player == null) {
            return;
        }
        try {
            // An already started player is left alone.
            if (this.player.getState() == Player.PREFETCHED) {
                this.player.start();
            }
        } catch (MediaException e) {
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                // The player is closed and dropped, so the next play() reloads the resource.
                if (this.player.getState() == Player.STARTED) {
                    this.player.stop();
                    this.player.close();
                    this.player = null;
                }
            } catch (MediaException e) {
            }
        }
    }
}
