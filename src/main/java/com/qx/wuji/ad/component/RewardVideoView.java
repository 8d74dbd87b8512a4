/*
 * Shows a rewarded video by giving its VideoPlayer the surface of a full-size SurfaceView. The
 * surface callback attaches and detaches the display as the surface comes and goes. Mute and URL
 * calls pass straight to the player.
 */
package com.qx.wuji.ad.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.qx.wuji.apps.media.player.VideoPlayer;

/** The rewarded video's picture: a surface that its player draws on. */
public class RewardVideoView extends FrameLayout {
    private final SurfaceView surface;
    private final VideoPlayer player = new VideoPlayer();

    public RewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player can only draw once the surface exists, so the display is attached
                // here rather than in the constructor.
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clears the display so the player holds no surface after it has been destroyed.
                player.setDisplay(null);
            }
        });
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setVideoUrl(String url) {
        // The player is created with the view, so a URL can be opened before the surface exists.
        player.open(url);
    }

    public boolean isMuted() {
        return player.isMuted();
    }

    public void setMuted(boolean muted) {
        player.setMuted(muted);
    }
}
