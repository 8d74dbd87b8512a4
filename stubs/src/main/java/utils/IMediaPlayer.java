package utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector;

/**
 * Stand-in for the Megvii demo sound helper: plays a raw sound; the step prompts have no sounds (0).
 */
public class IMediaPlayer {
    private final Context context;
    private MediaPlayer player;

    public IMediaPlayer(Context context) {
        this.context = context;
    }

    public void doPlay(int rawRes) {
        close();
        if (rawRes != 0) {
            player = MediaPlayer.create(context, rawRes);
            if (player != null) {
                player.start();
            }
        }
    }

    public int getSoundRes(Detector.DetectionType type) {
        return 0;
    }

    public void setOnCompletionListener(Detector.DetectionType type) {
    }

    public void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
