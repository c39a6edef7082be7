/*
 * Stand-in for the SecureMedia player over the VisualOn player, a renderer. It keeps the values it
 * is given and reports to its listener, but it plays only licensed content, and the SecureMedia
 * client's stand-in licenses nothing: play reports that as an error event (id 0).
 */
package com.securemedia.playerapi;

import android.content.Context;
import android.view.SurfaceView;

import com.securemedia.client.MSC;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerConfiguration;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import java.net.MalformedURLException;
import java.net.URL;

public class SMMediaPlayer {
    public static final int EVENT_ERROR = 0;
    /** The error code (first parameter) of content without a licence. */
    public static final int ERROR_NO_LICENCE = 1;

    public interface onPlayerEventListener {
        void onPlayerEvent(int nID, int nParam1, int nParam2, Object nParam3);
    }

    private final Renderer renderer = new Renderer();
    private onPlayerEventListener listener;
    private String url;
    private SurfaceView display;
    private int displayWidth;
    private int displayHeight;
    private int aspectWidth;
    private int aspectHeight;
    private long position;
    private int audioTrack = -1;
    private int ccTrack = -1;
    private boolean closedCaptions;

    public SMMediaPlayer(Context context, String url) throws MalformedURLException {
        this.url = new URL(url).toString();
    }

    /** The VisualOn player: both its VOCommonPlayer and its VOCommonPlayerConfiguration. */
    public Object getPlayer() {
        return renderer;
    }

    public void setEventListener(onPlayerEventListener listener) {
        this.listener = listener;
    }

    public void play(String url, SurfaceView view) throws MalformedURLException {
        this.url = new URL(url).toString();
        display = view;
        // A fresh MSC is asked on each call, and in this stub it always answers false. So play
        // always ends in the stopped state with the no-licence error event, and it never reaches
        // the playing state.
        if (!new MSC().OTT_checkRegistration()) {
            renderer.state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
            if (listener != null) {
                listener.onPlayerEvent(EVENT_ERROR, ERROR_NO_LICENCE, 0, "no licence for " + this.url);
            }
            return;
        }
        renderer.state = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
    }

    public void pause() {
        if (renderer.state == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
            renderer.state = VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
        }
    }

    public void resume() {
        if (renderer.state == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {
            renderer.state = VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
        }
    }

    public void stop() {
        renderer.state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        position = 0;
    }

    public void seekTo(int position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        // Fixed at zero in this stub, as are the minimum and maximum positions, since no content
        // is ever loaded.
        return 0;
    }

    public long getMinPosition() {
        return 0;
    }

    public long getMaxPosition() {
        return 0;
    }

    public void setDisplay(SurfaceView view) {
        display = view;
    }

    /**
     * Empty in this stub, so surface changes have no effect.
     */
    public void notifySurfaceChanged() {
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void updateVideoAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
    }

    /**
     * Always null in this stub, whatever the position.
     */
    public String getFrameScrubbingThumbnail(int position) {
        return null;
    }

    /** Nothing plays, so there are no tracks. */
    public int getAudioTrackSize() {
        return 0;
    }

    public String getAudioTrackDisplay(int index) {
        throw new IndexOutOfBoundsException("no audio track " + index);
    }

    public boolean getAudioTrackPlaying(int index) {
        return index == audioTrack;
    }

    public void selectAudioTrack(int index) {
        audioTrack = index;
    }

    public int getCCTrackSize() {
        return 0;
    }

    public String getCCTrackDisplay(int index) {
        throw new IndexOutOfBoundsException("no subtitle track " + index);
    }

    public boolean getCCTrackPlaying(int index) {
        return index == ccTrack;
    }

    public void selectCCTrack(int index) {
        ccTrack = index;
    }

    public void enableClosedCaption(boolean enable) {
        closedCaptions = enable;
    }

    private final class Renderer implements VOCommonPlayer, VOCommonPlayerConfiguration {
        private VO_OSMP_STATE state = VO_OSMP_STATE.VO_OSMP_STATE_STOPPED;
        private int initialBufferingTime;
        private int playbackBufferingTime;
        private int maxBufferingTime;
        private boolean videoStream = true;

        @Override
        public void setInitialBufferingTime(int time) {
            initialBufferingTime = time;
        }

        @Override
        public void setPlaybackBufferingTime(int time) {
            playbackBufferingTime = time;
        }

        @Override
        public void setMaxBufferingTime(int time) {
            maxBufferingTime = time;
        }

        @Override
        public int getVideoCount() {
            // No content loads here, so the stub reports zero videos and isLiveStreaming reports
            // false.
            return 0;
        }

        @Override
        public VO_OSMP_STATE getPlayerState() {
            return state;
        }

        @Override
        public boolean isLiveStreaming() {
            return false;
        }

        @Override
        public long getUTCPosition() {
            return position;
        }

        @Override
        public long getPosition() {
            return position;
        }

        @Override
        public void enableVideoStream(boolean enable) {
            videoStream = enable;
        }
    }
}
