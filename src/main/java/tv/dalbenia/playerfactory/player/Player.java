package tv.dalbenia.playerfactory.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import java.util.EnumSet;
import java.util.List;

/**
 * interface that define all the methods
 * that are needed to be implemented
 * by the player
 */
public interface Player {

    /**
     * Marker string for the subtitles-off choice; compare against this constant rather than
     * repeating the literal.
     */
    String SUBTITLES_OFF = "---";
    String VIDEO_URL = "";

    interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * player event messages
     */
    enum Message {
        EVENT_SUBTITLE_UPDATE,
        EVENT_PLAY_COMPLETE,
        EVENT_DRM_ERROR,
        EVENT_START_RENDERING,
        EVENT_BUFFERING_START,
        EVENT_BUFFERING_END,
        EVENT_NETWORK_BROKEN,
        EVENT_PURE_AUDIO_RENDERING,
        EVENT_BITRATE_ADAPTATION,
        EVENT_BUFFERING_UPDATE,
        EVENT_ENGINE_ERROR,
        EVENT_SEEK_COMPLETE,
        EVENT_SET_VIDEO_SIZE ,
        EVENT_SET_ASPECT,
        EVENT_STATUS_UPDATE ,
        EVENT_UNDEFINED,
        EVENT_VIDEO_RENDER,
        EVENT_MULTIPLE_AUDIO,
        EVENT_MULTIPLE_SUBTITLE
    }

    /**
     * Base event that holds only the Message kind. Subclasses add a payload, but nothing ties a
     * subclass to a particular Message, so listeners should check queryEvent() before casting.
     */
    class PlayerEvent {

        private final Message message;

        /**
         * The message is stored as given; null is not rejected.
         */
        public PlayerEvent (final Message message) {
            this.message = message;
        }

        public Message queryEvent () {
            return this.message;
        }
    };

    /**
    * Class that wraps an event for subtitle update
    */
    class SubtitleInfoEvent extends PlayerEvent {

        private final String subtitle;

        public SubtitleInfoEvent(final Message message, final String subtitle) {
            super(message);
            this.subtitle = subtitle;
        }

        public String  getSubtitle() {
            return subtitle;
        }
    }

    /**
     * PureAudioEvent Class that wraps a pure audio status event information
     */
    public class PureAudioEvent extends PlayerEvent {

        /**
         * Raw int status; its values are not interpreted in this file.
         */
        private final int status;

        public PureAudioEvent(Message message, int pureAudioStatus) {
            super(message);

            this.status = pureAudioStatus;
        }

        /**
         * Get the status update
         * @return The status value
         */
        public int getStatus(){
            return this.status;
        }
    }

    /**
     * DrmEvent Class that wraps an event for drm failed
     */
    class DRMErrorEvent extends PlayerEvent {

        /**
         * The error code is passed through unchanged; nothing here maps it to a message.
         */
        private final int errorCode;

        public DRMErrorEvent(final Message message, final int errorCode) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode(){

            return errorCode;
        }
    }

    /**
     * BitrateAdaptationEvent Class that wraps a bitrate adaptation event information
     */
    class BitrateAdaptationEvent extends PlayerEvent {

        /**
         * Stored as reported, with no unit conversion.
         */
        private final int bitrate;

        public BitrateAdaptationEvent(final Message message, int newBitrate) {
            super(message);
            this.bitrate = newBitrate;
        }

        public int getNewBitrate(){
            return this.bitrate;
        }
    }

    /**
     * AspectRatioChangedEvent Class that wraps an event for aspect changed
     */
    class AspectRatioChangedEvent extends PlayerEvent {

        /**
         * A raw int, not an AspectRatioMode value; any mapping between the two is left to the
         * player implementation.
         */
        private final int aspectType;

        public AspectRatioChangedEvent(Message message, int aspectType) {

            super(message);
            this.aspectType = aspectType;
        }

        public int getAspectType(){
            return aspectType;
        }
    }

    /**
     * PlayerEvent Class that wraps a video size changed event information
     */
    public class VideoSizeChangedEvent extends PlayerEvent {

        private final int width;
        private final int height;

        public VideoSizeChangedEvent(Message message, int videoWidth, int videoHeight) {
            super(message);
            width = videoWidth;
            height = videoHeight;
        }

        /**
         * Gets the new video width size
         * @return New width
         */
        public int getWidth(){
            return width;
        }

        /**
         * Gets the new video height size
         * @return New height
         */
        public int getHeight(){
            return height;
        }
    }

    /**
     * Receives every PlayerEvent; the concrete subclass depends on the event, so check
     * queryEvent() first.
     */
    interface OnEventListener {
        void onEvent(PlayerEvent evt);
    }

    /**
     * possible player capabilities
     */
    enum Capability {

        /**
         * Players advertise these through hasCapability(); callers check them before relying on
         * the matching behaviour.
         */
        LIVE_STARTOVER,               //!< Allows manipulating the live window on live streams
        PORTRAIT_ORIENTATION,         //!< Support for portrait (vertical) orientation
        ASPECT_CHANGE,                //!< Allow changing the rendering aspect mode
        BITRATE_CHANGE,               //!< Allow changing the rendering bitrate mode
        ASPECT_AUTO,                  //!< Supports automatic aspect ratio selection
        DRM_CONTENT,                  //!< Supports DRM video content
        DRM_CONTENT_IRDETO,           //!< Supports IRDETO encrypted streams
        DRM_CONTENT_VERIMATRIX,       //!< Supports VERIMATRIX encrypted streams
        DRM_CONTENT_SECUREMEDIA,      //!< Support Securemedia encrypted streams
        MULTI_THREAD_CONTROLS,        //!< Player methods can be called from follower threads
        SURFACE_CREATION_PLAY_TRIGGER,//!< Surface creation triggers play
        SET_VIDEO_SIZE_PLAY_TRIGGER,  //!< Setting the video area triggers play
        PREPARATION_REQUIRED,         //!< Needs preparation before use
        PREMATURE_SEEK_COMPLETE,      //!< Seeking is reported complete prematurely
        PAUSE_ON_SEEK_COMPLETE,       //!< Pauses automatically after seek is complete
        RETRY_ON_ERROR,               //!< Automatically retries play on error
        SURFACE_DIMENTIONS,           //!< Requires video surface dimentions to be set
        DIRECT_RECT_AND_ASPECT,       //!< Can change aspect and rect directly
        REAL_DISPLAY_SIZE_REQUIRED,   //!< Real full-screen size required
        PREMATURE_LIVE_END,           //!< Live stream ends after a fixed time
        CLOSED_CAPTIONS,              //!< Uses its own close captions feature
        CHANGE_AUDIO_TRACK,           //!< Change audio track during playback
        CHANGE_SUBTITLES              //!< Change subtitles during playback
    }

    /**
     * Aspect ratio modes.
     */
    public enum AspectRatioMode {
        ASPECT_AUTO,
        ASPECT_16_9,
        ASPECT_4_3;

        /**
         * Returns shallow style aspect ratio display name for an aspect ratio mode.
         *
         * @param aspectRatioMode required.
         *
         * @return String name of the mode.
         */
        public static String getDisplayName(AspectRatioMode aspectRatioMode) {
            // A null mode makes this switch throw NullPointerException.
            switch (aspectRatioMode){
                case ASPECT_16_9 :
                    return "16:9";
                case ASPECT_4_3 :
                    return "4:3";
                case ASPECT_AUTO :
                    return "AUTO";
            }

            // Reached only if a constant is added without a case above; the compiler also requires
            // a return after the switch.
            return "err";
        }

    }

    /**
     * The capabilities every player has: none. Players with more declare their own.
     */
    static EnumSet<Capability> getCapabilities() {
        return EnumSet.noneOf(Capability.class);
    }

    int getVideoWidth();
    int getVideoHeight();
    void playBackgrounded(boolean background);

    /**
     * The current list of video track IDs that can be changed using
     * {@link #setVideoTrack(Integer)}.
     *
     * @return Video Track IDs.
     */
    List<String> getAvailableVideoTracks();
    /**
     * The Integer overloads take a boxed value, so null can be passed in; the String overloads
     * select a track by key instead.
     */
    Integer getCurrentVideoTrack();
    void setVideoTrack(Integer index);

    List<WritableMap> getAvailableAudioTracks();
    Integer getCurrentAudioTrack();
    void setAudioTrack(Integer index);
    void setAudioTrack(String key);

    List<WritableMap> getAvailableSubtitleTracks();
    Integer getCurrentSubtitleTrack();
    void setSubtitleTrack(Integer index);
    void setSubtitleTrack(String key);

    void setClosedCaptionsEnabled(boolean enabled);

    /**
     * The current thumbnail image.
     *
     * @param time time for requested thumbnail
     *
     * @return Thumbnail URL.
     */
    String getThumbnailByTime(final int time);

    boolean hasThumbnailInfo();

    void setUrl(String url);
    String getUrl();
    void setSurfaceView(SurfaceView surfaceView);
    /**
     * The URL and the surface or view may be passed here, or set beforehand through setUrl and
     * setSurfaceView.
     */
    void play(SurfaceView surfaceView, final String url);
    void playSecured(SurfaceView surfaceView, final String url);

    void play();
    void play(final String contentUrl);
    void play(final Surface surface, final String url);

    void pause();
    void setFullscreen(boolean value);
    void seekTo(int position);

    /**
     * Positions are long while getDuration returns int. If durations are counted in milliseconds,
     * the int caps them at about 24.8 days (2,147,483,647 ms).
     */
    long getCurrentPosition();
    long getMinPosition();
    long getMaxPosition();
    int getDuration();

    void release();

    /**
     * sets the view that hosts the player
     */
    void setPlayerView(ViewGroup providedView);

    /**
     * Check this before calling behaviour that not every player supports.
     */
    boolean hasCapability(final Capability pCapability);

    /**
     * The playing state of the player. Only returns true if the playback is active.
     */
    boolean getPlayWhenReady();

    /**
     * applies the aspect ratio mode chosen by the user
     */
    public void onAspectRatioChangedByUser(final Player.AspectRatioMode aspectRatioMode);

    /**
     * used to disable video rendering for pure audio playback
     */
    void disableVideoRenderer();

    /**
     * sets the full-screen size used in fullscreen and aspect-ratio mode
     */
    void setFullScreenSize(int width, int height);

    /**
     * used to enable video rendering for pure audio playback
     */
    void enableVideoRenderer();

    void setDisplay (SurfaceHolder mSurfaceHolder);
    void setEventListener(OnEventListener listener);
    void setPreparedListener(OnPreparedListener listener);
    void stop();

    void setRect(int xCoordinate, int yCoordinate, int width, int height);
    /**
     * Given as a ratio, e.g. 16 and 9 for widescreen.
     */
    void setAspectRatio(int aspectRatioNumerator, int aspectRatioDenominator);
    void resume();

    String getPlayerState();

    void initPlayerEvents(ReactContext reactContext, int viewId);

    void dispatchCurrentTime(Long currentTime);

    /**
     * Returns an int code, unlike getPlayerState, which returns a String.
     */
    int getPlayBackState();
}
