/*
 * Drives a SimpleExoPlayer behind the shared Player interface and turns its callbacks into string
 * status, position, duration and track events sent through PlayerEvents under this instance's id.
 * setUrl stores the stream, then play() calls initializePlayer, which builds a player when there
 * is none or it was released, attaches a media source, prepares it and starts playback.
 * mPlaybackState holds the last reported status, and every status event passes it as the previous
 * value, so it is dispatched first and updated after. While non-live content plays, a handler on
 * the player's looper reports the position every second until playback stops or release runs.
 */
package tv.dalbenia.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.player.PlayerEvents;
import tv.dalbenia.playerfactory.player.PlayerEventsSingleton;

public class ExoPlayer implements Player, LifecycleEventListener, com.google.android.exoplayer2.Player.Listener, AudioCapabilitiesReceiver.Listener, AudioManager.OnAudioFocusChangeListener {

    public static final String DRM_SCHEME = "widevine";
    private static final String TAG = "ExoPlayer";
    /**
     * One cookie manager shared by all instances, accepting cookies only from the server that sent
     * them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private final AudioManager audioManager;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private final String id;
    private final Context context;
    private final int maxBitRate = 0;
    private String srcUriOriginal;
    private SimpleExoPlayer player;
    private boolean playerReleased;
    private boolean playerNeedsSource;
    private Uri srcUri;
    private String extension;
    private boolean backgrounded;
    private PlayerControlView playerControlView;
    private SurfaceView surfaceView;
    private DefaultTrackSelector trackSelector;
    private String mPlaybackState;
    private AudioCapabilities audioCapabilities;
    private FrameworkMediaDrm mediaDrm;

    private Handler progressHandler;

    private String drmUrl;
    /**
     * -2 is a value getDuration never returns, so the first READY after creation or release always
     * reports a duration.
     */
    private long mDuration = -2;
    /**
     * Last position reported in an onTimeChange event, passed as the old value to the next one.
     */
    private long mCurrentPosition = -1;


    public ExoPlayer(Context context, String id) {
        this.context = context;
        this.id = id;
        this.drmUrl = null;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // srcUri is still null here, so this only builds the player; no source is attached until
        // play().
        initializePlayer(null);
    }

    public ExoPlayer(Context context, String id, String drmUrl) {
        this.context = context;
        this.id = id;
        this.drmUrl = drmUrl;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With a license URL the DRM branch of initializePlayer runs as well.
        initializePlayer(drmUrl);
    }


    /**
     * Builds a player only while there is none or the last one was released. playerNeedsSource is
     * never cleared here, so every call with a URL set replaces the media source, prepares it again
     * and starts playback.
     */
    private void initializePlayer(String drmUrl) {

        // Registers the codec prefixes mp2a and mp2v with the MPEG audio and MPEG-2 video mime
        // types and track types; this runs on every call, not only when a player is built.
        MimeTypes.registerCustomMimeType(MimeTypes.AUDIO_MPEG, "mp2a", C.TRACK_TYPE_AUDIO);
        MimeTypes.registerCustomMimeType(MimeTypes.VIDEO_MPEG2, "mp2v", C.TRACK_TYPE_VIDEO);

        if (player == null || playerReleased) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            // Decoders are picked through CherryFilter, which drops one decoder from the default
            // list.
            renderersFactory.setMediaCodecSelector(new CherryFilter());

            trackSelector = new DefaultTrackSelector(context);
            // Integer.MAX_VALUE places no cap on the video bitrate chosen by adaptive selection.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoBitrate(Integer.MAX_VALUE));

            // Buffer at least 10 s and at most 40 s. Playback starts after 2 s buffered, or 5 s
            // after a rebuffer. C.LENGTH_UNSET lets the byte target be derived from the
            // renderers. With time not prioritized, loading stops at that byte target even below
            // 10 s.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(10000, 40000, 2000, 5000).setTargetBufferBytes(C.LENGTH_UNSET).setPrioritizeTimeOverSizeThresholds(false).build();

            // Each DRM failure path only logs; the player below is built either way.
            if (drmUrl != null) {
                // API 18 is the lowest level where this DRM path is attempted.
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    Log.e(TAG, "DRM NOT SUPPORTED");
                } else {
                    try {
                        // Maps the scheme name in DRM_SCHEME to its UUID, or null when the name is
                        // not known.
                        UUID drmSchemeUuid = Util.getDrmUuid(DRM_SCHEME);
                        if (drmSchemeUuid == null) {
                            Log.e(TAG, "DRM UNSUPPORTED SCHEMA");
                        } else {
                            buildDrmSessionManager(drmSchemeUuid, drmUrl, null, false);
                        }
                    } catch (UnsupportedDrmException e) {
                        Log.e(TAG, "DRM NOT SUPPORTED OR UNKNOWN");
                    }
                }
            }
            player = new SimpleExoPlayer.Builder(context, renderersFactory).setLoadControl(loadControl).setTrackSelector(trackSelector).build();
            playerReleased = false;
            // This instance handles state and is-playing changes; the listener added next only
            // handles errors.
            player.addListener(this);
            player.addListener(new com.google.android.exoplayer2.Player.Listener() {
                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.d(TAG, "ExoPlayer error: " + error);
                    // FAILED is sent before mPlaybackState changes so the event carries the state
                    // that was current when the error hit.
                    dispatchEvent("FAILED");
                    mPlaybackState = "FAILED";
                }
            });
            // Normal speed and pitch.
            PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
            player.setPlaybackParameters(playbackParameters);
            // Seeks land on the nearest sync frame, which is quicker than an exact seek but may be
            // off from the requested time.
            player.setSeekParameters(SeekParameters.CLOSEST_SYNC);

            // Progress ticks run on the player's application looper, the same thread the player is
            // used from.
            progressHandler = new Handler(player.getApplicationLooper());
            playerNeedsSource = true;
        }

        // A fresh player needs a source; the check on srcUri skips this from the constructors,
        // where no URL has been set.
        if (playerNeedsSource && srcUri != null) {
            // Multicast/raw transport streams are read directly over UDP
            if (srcUriOriginal.startsWith("igmp") || srcUriOriginal.startsWith("udp") || srcUriOriginal.startsWith("rtp") || srcUriOriginal.startsWith("rtsp")) {
                // Packets up to 2000 bytes, with a 60000 ms socket timeout.
                DataSource.Factory fact = () -> new UdpDataSource(2000, 60000);
                // No manifest is involved, so the container format is found by sniffing the stream
                // with the default extractors.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ProgressiveMediaSource progressiveMediaSource = new ProgressiveMediaSource.Factory(fact, extractorsFactory).createMediaSource(MediaItem.fromUri(srcUri));
                player.setMediaSource(progressiveMediaSource);
            } else {
                // Any other scheme goes through buildMediaSource, where the type comes from the
                // extension or the URL path.
                MediaSource mediaSource = buildMediaSource(srcUri, extension, new DefaultDataSourceFactory(context, Util.getUserAgent(context, "Exoplayer")), drmUrl);
                player.setMediaSource(mediaSource);
            }
            player.prepare();
            player.setPlayWhenReady(true);
        }

        // The control view is created once and kept across calls.
        initializePlayerControl();
    }

    /**
     * Builds a DRM session manager for the given scheme UUID that fetches licenses over HTTP from
     * licenseUrl.
     */
    private DefaultDrmSessionManager buildDrmSessionManager(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {

        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "Exoplayer")));
        if (keyRequestPropertiesArray != null) {
            // Entries are read as name, value pairs; the bound length - 1 drops an unpaired last
            // entry, so ["a","1","b"] sets only a=1.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // Frees any earlier MediaDrm before a new one can be created and stored.
        releaseMediaDrm();

        return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, schemeUuid -> {
            try {
                // The instance is kept in mediaDrm so releaseMediaDrm can free it later.
                mediaDrm = FrameworkMediaDrm.newInstance(uuid);
                return mediaDrm;

            } catch (UnsupportedDrmException e) {
                // The provider cannot throw a checked exception, so the DRM error is wrapped.
                throw new IllegalStateException(e);
            }
        }).setMultiSession(multiSession).build(drmCallback);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension, DataSource.Factory mediaDataSourceFactory, String drmUrl) {
        // A set extension wins: extension "m3u8" is checked as ".m3u8" and gives HLS; otherwise a
        // last path segment such as "manifest.mpd" gives DASH.
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? ("." + overrideExtension) : uri.getLastPathSegment());
        MediaItem.Builder mediaBuilder = new MediaItem.Builder();
        // Every item carries a Widevine DRM configuration whose license URI is the drmUrl passed
        // in.
        mediaBuilder.setUri(uri).setDrmConfiguration(new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID).setLicenseUri(drmUrl).build());
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaBuilder.build());
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaBuilder.build());
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaBuilder.build());
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaBuilder.build());
            // Any type outside these four throws instead of returning a source.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    @Override
    public void play(Surface surface, String url) {

    }

    @Override
    public void play(SurfaceView surface, String url) {

    }

    /**
     * Maps an internal event name to PlayerEvents calls; status names report the change from
     * mPlaybackState to the new state.
     */
    private void dispatchEvent(String event) {
        switch (event) {
            case "IDLE":
                PlayerEvents.statusChange(mPlaybackState, "IDLE", this.id);
                break;

            case "PLAYING":
                PlayerEvents.statusChange(mPlaybackState, "PLAYING", this.id);
                break;

            case "BUFFERING":
                PlayerEvents.statusChange(mPlaybackState, "BUFFERING", this.id);
                break;

            case "CONNECTING":
                PlayerEvents.statusChange(mPlaybackState, "CONNECTING", this.id);
                break;

            case "PAUSED":
                PlayerEvents.statusChange(mPlaybackState, "PAUSED", this.id);
                break;

            case "FAILED":
                PlayerEvents.statusChange(mPlaybackState, "FAILED", this.id);
                break;

            // The player reports STOPPED and stream end, then the track info below is sent too.
            case "SESSION_END":
                PlayerEvents.statusChange(mPlaybackState, "STOPPED", this.id);
                PlayerEvents.streamFinished(this.id);
                // falls through to report the track info as well

            case "infoChange":
                WritableMap eventData = Arguments.createMap();
                // The track list is built twice here, once for the null check and once for the
                // array.
                if(getAvailableAudioTracks() != null){
                    String selectedAudio = getCurrentAudioTrackLanguage();
                    eventData.putArray("audioTracks", Arguments.makeNativeArray(getAvailableAudioTracks()));
                    if(selectedAudio != null){
                        eventData.putString("selectedAudioTrack", selectedAudio);
                    }
                }
                PlayerEvents.eventInfoChange(eventData, this.id);
                break;

            // Sends the old and new position, then stores the new one as the next old value.
            case "onTimeChange":
                long position = player.getCurrentPosition();
                PlayerEvents.positionChange(mCurrentPosition, position, this.id, false);
                mCurrentPosition = position;
                break;

            case "READY":
                // A duration event is sent only when the value differs from the last one reported.
                if (player != null) {
                    long duration = player.getDuration();
                    if (mDuration != duration) {
                        PlayerEvents.durationChange(mDuration, duration, this.id);
                        mDuration = duration;
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        // READY does not change mPlaybackState; PLAYING comes from onIsPlayingChanged once
        // playback really runs.
        switch (playbackState) {
            case com.google.android.exoplayer2.Player.STATE_IDLE:
                Log.d(TAG, "State IDLE");
                // IDLE is stored without an event, so the next status event reports it as the
                // previous state.
                mPlaybackState = "IDLE";

                break;
            case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                Log.d(TAG, "State BUFFERING");
                dispatchEvent("BUFFERING");
                mPlaybackState = "BUFFERING";

                break;
            case com.google.android.exoplayer2.Player.STATE_READY:
                Log.d(TAG, "State READY");
                dispatchEvent("READY");
                dispatchEvent("infoChange");

                break;
            case com.google.android.exoplayer2.Player.STATE_ENDED:
                Log.d(TAG, "State ENDED");
                // Ended playback is reported as IDLE, followed by fresh track info.
                dispatchEvent("IDLE");
                dispatchEvent("infoChange");
                mPlaybackState = "IDLE";

                break;
            default:
                Log.d(TAG, "Unknown Exo Player state: " + playbackState);
                break;
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    private void startProgressDispatcher() {
        if (progressHandler != null) {
            // The first tick runs at once, then each run posts itself again 1000 ms later, so
            // ticks go on until the handler's callbacks are removed.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchEvent("onTimeChange");

                    progressHandler.postDelayed(this, 1000);
                }
            }, 0);
        }
    }

    private void stopProgressDispatcher() {
        if (progressHandler != null) {
            // Null as token clears every pending callback and message on this handler, which ends
            // the tick chain.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        if (isPlaying) {
            dispatchEvent("PLAYING");
            mPlaybackState = "PLAYING";
            // Live streams get one position event of -1, -1 instead of periodic ticks.
            if (isStreamLive()) {
                PlayerEvents.positionChange(-1, -1, this.id, false);
            } else {
                startProgressDispatcher();
            }
        } else {
            // Any stop of actual playback, such as a pause, buffering or the end, halts the ticks.
            stopProgressDispatcher();
        }
    }


    @Override
    public void play(String url) {
    }

    @Override
    public void play() {
        // setUrl must be called first; without a URL only an error event is sent.
        if (this.srcUri == null) {
            PlayerEvents.error("No stream URL provided.", this.id);
            return;
        }
        // After release this builds a new player; on a live player it only replaces the source and
        // restarts.
        initializePlayer(this.drmUrl);
    }

    @Override
    public void playSecured(SurfaceView surface, String url) {

    }

    @Override
    public void pause() {
        // PAUSED is reported before playback stops; the is-playing change that follows then stops
        // the progress ticks.
        dispatchEvent("PAUSED");
        mPlaybackState = "PAUSED";
        player.setPlayWhenReady(false);

    }

    @Override
    public void resume() {
        // Once playback really resumes, onIsPlayingChanged reports PLAYING.
        player.setPlayWhenReady(true);
    }

    @Override
    public void stop() {
        // The surface is detached while the player is still live, then release ends the session.
        player.stop();
        player.seekTo(0);
        clearSurfaceView();
        release();
    }

    @Override
    public void release() {
        // Ticks stop first so no onTimeChange runs on the released player.
        stopProgressDispatcher();
        // SESSION_END is sent before the player is released so its track info can still be read.
        this.dispatchEvent("SESSION_END");
        player.release();
        playerReleased = true;
        this.mPlaybackState = null;
        mCurrentPosition = C.TIME_UNSET;
        // Resetting to -2 makes the next READY report the duration again.
        mDuration = -2;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    public void setVideoTrack(Integer option) {
    }

    @Override
    public void setAudioTrack(String option) {
        Log.d(TAG,"setAudioTrack:" + option);
        // The preferred audio language is a language code such as "en"; the selector then favors a
        // matching track.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoBitrate(Integer.MAX_VALUE).setPreferredAudioLanguage(option));

    }

    @Override
    public void setAudioTrack(Integer option) {
    }

    @Override
    public void setSubtitleTrack(Integer option) {
    }

    @Override
    public void setSubtitleTrack(String option) {
    }

    @Override
    public List<WritableMap> getAvailableAudioTracks() {
        List<WritableMap> audioTracks = null;
        if(player!= null){
            try {
                audioTracks = new ArrayList<>();
                TrackGroupArray trackGroups = this.player.getCurrentTrackGroups();
                for (int i = 0; i < trackGroups.length; i++) {
                    for (int j = 0; j < trackGroups.get(i).length; j++) {
                        Format format = trackGroups.get(i).getFormat(j);
                        // A track counts as audio when its sample mime type contains "audio", as
                        // in "audio/mp4a-latm"; a format with no mime type throws here and the
                        // catch turns the whole result into null.
                        if(format.sampleMimeType.contains("audio")){
                            WritableMap langAudio = Arguments.createMap();
                            // The entry's id holds the track's language and its language holds the
                            // track's label.
                            langAudio.putString("id", format.language);
                            langAudio.putString("language", format.label);
                            audioTracks.add(langAudio);
                        }
                    }
                }
                Log.d(TAG, "getAvailableAudioTracks: " + audioTracks.toString());

            } catch (Exception e) {
                Log.e(TAG, "getAvailableAudioTracks: ERROR "  + e.getMessage());
                audioTracks = null;
            }

        }
        return audioTracks;
    }

    /**
     * Returns the language of the first selected track whose first format is audio, or null when
     * none is found or the lookup throws.
     */
    public String getCurrentAudioTrackLanguage() {
        if(player!= null){
            TrackSelectionArray trackSelectionArray = player.getCurrentTrackSelections();
            try {
                if(trackSelectionArray.length > 0){
                    for (int i = 0; i < trackSelectionArray.length ; i++) {
                        TrackSelection trackSelection = trackSelectionArray.get(i);
                        // Selections are indexed by renderer, and a renderer with nothing selected
                        // gives null.
                        if(trackSelection != null){
                            Format format = trackSelection.getFormat(0);
                            if(format.sampleMimeType.contains("audio")){
                                return format.language;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getCurrentAudioTrackLanguage: ERROR" + e.getMessage() );
                return null;
            }

        }
        return null;
    }


    @Override
    public List<WritableMap> getAvailableSubtitleTracks() {
        return null;
    }

    @Override
    public List<String> getAvailableVideoTracks() {
        return null;
    }

    @Override
    public Integer getCurrentAudioTrack() {
        return null;
    }

    @Override
    public Integer getCurrentSubtitleTrack() {
        return null;
    }

    @Override
    public Integer getCurrentVideoTrack() {
        return null;
    }

    @Override
    public boolean hasCapability(Capability capabilityName) {
        return false;
    }

    private void initializePlayerControl() {
        if (playerControlView == null) {
            playerControlView = new PlayerControlView(this.context);
        }
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * A duration the player does not know (C.TIME_UNSET) is treated as a live stream.
     */
    private boolean isStreamLive() {
        return this.player.getDuration() == C.TIME_UNSET;
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The new capabilities are stored when they differ or when no player exists; nothing else
        // reacts to them here.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
        }
    }

    @Override
    public void setEventListener(OnEventListener listener) {
    }

    @Override
    public void setPreparedListener(OnPreparedListener listener) {
    }

    @Override
    public void initPlayerEvents(ReactContext reactContext, int viewId) {
        // A view id of 0 leaves the shared events object's view id unchanged.
        PlayerEvents playerEvents = PlayerEventsSingleton.init(reactContext);
        if (viewId != 0) {
            playerEvents.setViewId(viewId);
        }
    }

    @Override
    public void setPlayerView(ViewGroup viewGroup) {

    }

    @Override
    public void setFullScreenSize(int width, int height) {
    }

    @Override
    public void setFullscreen(boolean fullScreen) {
    }

    @Override
    public void setRect(int left, int top, int width, int height) {
    }

    @Override
    public void setAspectRatio(int width, int height) {
    }

    @Override
    public void enableVideoRenderer() {
    }

    @Override
    public void disableVideoRenderer() {
    }

    @Override
    public void onAspectRatioChangedByUser(AspectRatioMode resizeMode) {
    }

    @Override
    public void dispatchCurrentTime(Long currentTime) {
    }

    @Override
    public void seekTo(int milliSeconds) {
        // The position is in milliseconds.
        player.seekTo(milliSeconds);
    }

    public void setBackgrounded(boolean backgrounded) {
        // Setting the same value again does nothing.
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded) {
            // Going to the background detaches the surface; coming back does not reattach it, so
            // setSurfaceView must supply one again.
            clearSurfaceView();
        }
    }

    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        if (surfaceView == null) {
            clearSurfaceView();
            this.surfaceView = null;
        } else {
            // A surface already attached is detached before the new one takes its place.
            if (this.surfaceView != null) {
                clearSurfaceView();
            }
            this.surfaceView = surfaceView;
            player.setVideoSurfaceView(surfaceView);
        }
    }

    private void clearSurfaceView() {
        player.clearVideoSurfaceView(this.surfaceView);
        this.surfaceView = null;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setClosedCaptionsEnabled(boolean enabled) {
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public String getThumbnailByTime(int timeMs) {
        return null;
    }

    @Override
    public boolean hasThumbnailInfo() {
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // An unknown duration gives -1; known durations are cast to int, so values past
        // Integer.MAX_VALUE ms, about 24.8 days, wrap.
        return player.getDuration() == C.TIME_UNSET ? -1 : (int) player.getDuration();
    }

    @Override
    public void setUrl(String srcUrl) {
        this.srcUri = Uri.parse(srcUrl);
        this.srcUriOriginal = srcUrl;
    }

    @Override
    public String getUrl() {
        // Requires setUrl to have been called, since srcUri starts as null.
        return this.srcUri.toString();
    }

    @Override
    public int getPlayBackState() {
        // Returns ExoPlayer's own integer state constants, not the string states sent in events.
        return player.getPlaybackState();
    }

    @Override
    public String getPlayerState() {
        // Null before any status is stored and after release.
        return this.mPlaybackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void playBackgrounded(boolean backgrounded) {
        setBackgrounded(backgrounded);
    }

    @Override
    public long getMaxPosition() {
        return 0;
    }

    @Override
    public long getMinPosition() {
        return 0;
    }

    /**
     * Wraps the default codec selector and returns its decoder list, in the same order, minus one
     * decoder named by its exact string.
     */
    private static final class CherryFilter implements MediaCodecSelector {
        private MediaCodecSelector provider;

        public CherryFilter() {
            this.provider = DEFAULT;
        }

        @Override
        public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
            List<MediaCodecInfo> availableDecoders = provider.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
            List<MediaCodecInfo> filteredList = new ArrayList<>();
            for (MediaCodecInfo info : availableDecoders) {
                // Leave out the software MP3 decoder
                if (!info.name.equals("OMX.google.mp3.decoder")) {
                    filteredList.add(info);
                }
            }
            return filteredList;
        }
    }
}
