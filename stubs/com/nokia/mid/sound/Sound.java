/*
 * Stand-in for the Nokia UI API's Sound. Format 5 (WAV) plays through MMAPI; format 1, the phone's
 * ringing-tone format, has no device here, so a tone only records that it plays until stopped.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound {
    private Player player;
    private int gain = 255;
    private boolean playing;

    public Sound(byte[] data, int type) {
        if (type == 5) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                player.realize();
            } catch (Exception e) {
                // No sound device: the clip stays silent.
                player = null;
            }
        }
    }

    public void play(int loop) {
        playing = true;
        if (player != null) {
            try {
                player.setLoopCount(loop == 0 ? -1 : loop);
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null)
                    volume.setLevel(gain * 100 / 255);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public void stop() {
        playing = false;
        if (player != null) {
            try {
                player.stop();
                player.setMediaTime(0);
            } catch (Exception e) {
            }
        }
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
