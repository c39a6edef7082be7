/*
 * Wraps an SMMediaPlayer behind the Player interface and reports its progress as PlayerEvents
 * status, duration, position, track and error events tagged with the player id. The constructor
 * creates the MSC client and starts device registration on a background thread. play() builds the
 * SMMediaPlayer on first use and has the client prepare the URL once per session, then posts the
 * actual start to the main looper. Events from SMMediaPlayer come through the listener installed
 * by setEventListener, which updates mPlaybackState, video size and a pending seek. A
 * self-rescheduling progress handler emits position changes while the inner player is playing.
 * stop() clears the player and state so that the next play() starts a fresh session.
 */
package tv.dalbenia.securemedia;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.securemedia.client.MSC;
import com.securemedia.client.exceptions.CommunicationFailureMSCException;
import com.securemedia.client.exceptions.ContentFormatNotSupportedMSCException;
import com.securemedia.client.exceptions.FailureMSCException;
import com.securemedia.client.exceptions.InsufficientPlaybackRightsMSCException;
import com.securemedia.client.exceptions.InvalidRegistrationMSCException;
import com.securemedia.client.exceptions.NoAccessRightsMSCException;
import com.securemedia.client.exceptions.NotInitializedMSCException;
import com.securemedia.client.exceptions.SecurityThreatMSCException;
import com.securemedia.playerapi.SMMediaPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerConfiguration;
import com.visualon.OSMPPlayer.VOOSMPType;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import tv.dalbenia.playerfactory.player.Player;
import tv.dalbenia.playerfactory.player.PlayerEvents;


/**
 * This is an implementation of SM Player
 */
public class SecureMediaPlayer implements Player {

    private static final String TAG = "SecureMediaPlayer";

    /**
     * Stream URL set by play(...), play(String) and setUrl; the posted play action reads it when
     * it runs, not when it is posted.
     */
    private String mUrl;
    private SMMediaPlayer player;
    private PlayerEvents mPlayerEvents;
    private MSC msClient;
    /**
     * Previous position passed as the old value of each positionChange event; -1 is what the first
     * onTimeChange reports as the old value.
     */
    private long mCurrentPosition = -1;
    /**
     * Last duration reported by a READY event; starting at -2 means the first READY normally
     * differs and emits a durationChange.
     */
    private long mDuration = -2;
    /**
     * Last status sent to PlayerEvents; null means no session is active, which makes play()
     * prepare the stream and emit CONNECTING instead of PLAYING.
     */
    private String mPlaybackState;
    /**
     * Bound to the context's main looper; play() posts player.play through it, so the start always
     * runs on the main thread.
     */
    private Handler mainHandler;
    private SurfaceView surfaceView;
    private Context mContext;
    /**
     * Seek target stored by seekTo while the inner player is neither playing nor paused; the
     * render-start event replays it once and clears it.
     */
    private Integer seekTime = null;
    private OnEventListener eventListener;
    private OnPreparedListener preparedListener;
    /**
     * Filled by the video size event in setEventListener; both stay 0 until that event arrives.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private String id;

    /**
     * Registration runs here on its own thread. mUrl is not set yet, so the first play() prepares
     * the stream again.
     */
    public SecureMediaPlayer(Context context, String playerId, HashMap<String, String> registration) {

        this.mainHandler = new Handler(context.getMainLooper());
        this.mContext = context;
        this.id = playerId;
        preparePlay(context, registration);
    }

    /**
     * Returns false when the client could not prepare mUrl; the reason is only logged.
     */
    private boolean preparePlay(Context context, HashMap<String, String> registration) {
        try {

            // msClient is created and initialised once per instance; a client whose init threw is
            // not kept, so the next call tries again. Later preparePlay calls from play() reuse it
            // and pass no registration.
            if (msClient == null) {
                MSC client = new MSC();
                client.init(context);
                msClient = client;
            }
            if (registration != null) {
                registerDeviceID(registration);
            }
            msClient.preparePlay(mUrl, false, null, "");
            return true;

        } catch (InvalidRegistrationMSCException e) {
            Log.e(TAG, "DRM initialization failed. " + e.getMessage());
        } catch (InsufficientPlaybackRightsMSCException e) {
            Log.e(TAG, "InsufficientPlaybackRightsMSCException " + e.getMessage());
        } catch (CommunicationFailureMSCException e) {
            Log.e(TAG, "Communication problem with remote server occurred. Please try again later." + e.getMessage());
        } catch (SecurityThreatMSCException e) {
            Log.e(TAG, e.getMessage());
        } catch (ContentFormatNotSupportedMSCException e) {
            Log.e(TAG, e.getMessage());
        } catch (NoAccessRightsMSCException e) {
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e(TAG, e.getMessage());
            } else {
                Log.e(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * Static, so all instances share it: it holds the id:password pair of the last successful
     * registration, and a matching pair lets a later registration only check the existing one.
     */
    private static String secureMediaIdUsedForRegistration = "";

    /**
     * Returns right away; the client calls run on a new thread. Missing map keys give null
     * strings, which reach OTT_register unchanged.
     */
    public void registerDeviceID(HashMap<String, String> registration) {

        final String SMServerURL = registration.get("url");
        final String strDeviceID = registration.get("id");
        final String strRegCode = registration.get("password");
        // For id "dev1" and password "abc" this is "dev1:abc", the key compared with the shared
        // field above.
        final String smId = strDeviceID + ":" + strRegCode;
        Thread tr = new Thread() {
            public void run() {

                int iRes = -1;
                String outStr = "";
                try {
                    Log.d(TAG, "registering with server : " + SMServerURL);
                    // A repeated pair whose check still passes returns early, which skips the
                    // success and failure reporting below. A failed check continues on to register
                    // again.
                    if (secureMediaIdUsedForRegistration.equals(smId)) {
                        Log.d(TAG, "already registered, checking");
                        if (msClient.OTT_checkRegistration()) {
                            Log.d(TAG, "already registered, success");
                            return;

                        } else {
                            Log.d(TAG, "already registered, failed, will register again");
                        }
                    }

                    // Only a result of 0 counts as success; iRes keeps -1 whenever an exception is
                    // thrown first.
                    iRes = msClient.OTT_register(SMServerURL,
                            strDeviceID, strRegCode);

                } catch (NotInitializedMSCException e) {
                    Log.e(TAG, " caught NotInitializedMSCException" + "\n" + "\n" + "\n");
                    outStr = " caught NotInitializedMSCException";
                    PlayerEvents.error("SM Player caught NotInitializedMSCException. Check Android log.", id);

                } catch (CommunicationFailureMSCException e) {
                    Log.e(TAG, " caught CommunicationFailureMSCException" + "\n" + "\n" + "\n");
                    PlayerEvents.error("SM Player caught CommunicationFailureMSCException. Check Android log.", id);
                    outStr = " caught CommunicationFailureMSCException";
                } catch (MalformedURLException e) {
                    Log.e(TAG, " caught MalformedURLException" + "\n" + "\n" + "\n");
                    PlayerEvents.error("SM Player caught MalformedURLException. Check Android log.", id);
                    outStr = " caught MalformedURLException";
                } catch (FailureMSCException e) {
                    Log.e(TAG, " caught FailureMSCException" + "\n" + "\n" + "\n");
                    PlayerEvents.error("SM Player caught FailureMSCException. Check Android log.", id);

                    outStr = " caught FailureMSCException";
                } catch (Exception e) {

                    Log.e(TAG, " caught unhandled Exception " + e.getMessage()
                            + "\n" + "\n");
                    PlayerEvents.error("SM Player caught unhandled Exception. Check Android log.", id);
                    outStr = " caught other Exception ";

                }

                // After an exception this branch sends a second error event, so the caller sees
                // both the specific error and the generic registration failure.
                if (iRes == 0) {
                    outStr = "Registration Success";
                    secureMediaIdUsedForRegistration = smId;
                } else {
                    outStr = "Registration FAIL," + outStr;
                    PlayerEvents.error("SM Player registration failed. Check Android log. " + outStr, id);
                }
                Log.d(TAG, outStr + "\n" + "\n");

            }
        };

        tr.start();


    }


    /**
     * Secured playback goes down the same path as play(view, url); the MSC preparation inside
     * play() covers the DRM side.
     */
    @Override
    public void playSecured(SurfaceView view, String url) {
        play(view, url);
    }

    @Override
    public void play(SurfaceView view, String url) {
        Log.i(TAG, "Play: " + url);

        this.surfaceView = view;
        mUrl = url;
        // Without a player, play() builds one and plays url. An existing player plays url
        // straight away, with no state event.
        if (player == null) {
            play();
        } else {
            try {
                player.play(url, view);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Leaves player null when the URL is malformed, so play() skips all further steps after
     * reporting the error.
     */
    private void initSMMediaPlayer(Context context, String url) {
        try {
            player = new SMMediaPlayer(context, url);
            // Installs the internal event mapping on the new player; setEventListener does not use
            // its argument.
            setEventListener(eventListener);
            VOCommonPlayer commonplayer = (VOCommonPlayer) player.getPlayer();

            if (commonplayer != null) {
                // The three buffering settings go to the VOCommonPlayer only when getPlayer()
                // returns one.
                commonplayer.setInitialBufferingTime(1500);
                commonplayer.setPlaybackBufferingTime(5000);

                commonplayer.setMaxBufferingTime(20000);

                Log.d(TAG, "VIDEO COUNT: " + commonplayer.getVideoCount());
            }

        } catch (MalformedURLException e) {
            Log.d(TAG, "Invalid video URL provided");
            PlayerEvents.error("SM Player was given an invalid video URL.", id);
            e.printStackTrace();
        }
    }

    @Override
    public void play() {
        // Lazily creates the player from mUrl and mContext, so a URL must be set before the first
        // play().
        if (player == null) {
            initSMMediaPlayer(mContext, mUrl);
        }

        if (player != null) {

            // A null mPlaybackState marks the first play() of this instance or the first after
            // stop(), which resets it. The client then prepares the URL; if it cannot, the caller
            // gets an error event and nothing is played.
            if (mPlaybackState == null && !this.preparePlay(mContext, null)) {
                PlayerEvents.error("SM Player could not prepare the stream. Check Android log.", id);
                return;
            }

            // Runs later on the main looper, so the status event below is sent before playback
            // actually starts.
            Runnable playAction = new Runnable() {
                @Override
                public void run() {
                    try {
                        player.play(mUrl, surfaceView);
                    } catch (MalformedURLException e) {
                        Log.e(TAG, "Play action failed.");
                        e.printStackTrace();
                    }
                }
            };
            mainHandler.post(playAction);


            // The status is sent first and stored after, because dispatchEvent reads
            // mPlaybackState as the old state.
            if (mPlaybackState == null) {
                this.dispatchEvent("CONNECTING");
                mPlaybackState = "CONNECTING";
            } else {
                this.dispatchEvent("PLAYING");
                mPlaybackState = "PLAYING";
            }

        }
    }

    @Override
    public void play(String url) {
        setUrl(url);
        play();
    }

    @Override
    public void play(Surface surface, String url) {

    }

    @Override
    public void setPlayerView(ViewGroup playerView) {

    }

    /**
     * A running player gets the new display, has its video stream enabled again and is told the
     * surface changed, in that order. Without a player, the view is only stored for the next
     * play().
     */
    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        if (player != null) {
            player.setDisplay(surfaceView);
            this.enableVideoRenderer();
            player.notifySurfaceChanged();
        }

    }

    @Override
    public void setPreparedListener(OnPreparedListener preparedListener) {

    }

    @Override
    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * The progress handler stops on its own once the inner state leaves playing, so pause does not
     * remove its messages.
     */
    @Override
    public void pause() {
        if (player != null) {
            player.pause();
            this.dispatchEvent("PAUSED");
            mPlaybackState = "PAUSED";
        }

    }

    /**
     * Restarts the position ticks that stopped during the pause.
     */
    @Override
    public void resume() {
        if (player != null) {
            player.resume();
            this.dispatchEvent("PLAYING");
            mPlaybackState = "PLAYING";
            startProgressHandler();
        }
    }

    /**
     * After this, player and mPlaybackState are null, so the next play() builds a new
     * SMMediaPlayer, prepares the URL again and emits CONNECTING. The SESSION_END dispatch runs
     * while mPlaybackState still holds the old status.
     */
    @Override
    public void stop() {
        if (player != null) {
            Log.d(TAG, "SM Player STOP");
            player.stop();
            this.preparedListener = null;
            this.eventListener = null;
            player = null;
            this.dispatchEvent("SESSION_END");
            mPlaybackState = null;
        }
    }

    /**
     * Pending progress ticks are removed after stop(). Ticks left by stop() alone would do
     * nothing, since the handler checks for a null player.
     */
    @Override
    public void release() {
        this.stop();
        progressHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * msec is an offset from the start of the seekable window, not an absolute position.
     */
    @Override
    public void seekTo(int msec) {

        if (player != null) {
            // Seeking is only attempted while playing or paused; in any other state the offset is
            // stored for the render-start event.
            VOOSMPType.VO_OSMP_STATE playerStatus = ((VOCommonPlayer) player.getPlayer()).getPlayerState();
            if (!playerStatus.equals(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) &&
                    !playerStatus.equals(VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED)) {
                Log.d(TAG, "Unable to seek. Player state is: " + playerStatus);
                Log.d(TAG, "Will seek when player state changes to " + VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING);
                this.seekTime = msec;
            } else {
                Log.d(TAG, "SEEKING, PLAYER STATE: " + playerStatus);
                // With a window from 1,000,000 to 1,020,000 and msec -30,000, the abs gives
                // 1,030,000, which is then clamped to 1,020,000.
                int position = (int) this.getMinPosition() + Math.abs(msec);

                if (position < this.getMinPosition()) {
                    position = (int) this.getMinPosition();
                } else if (position > this.getMaxPosition()) {
                    position = (int) this.getMaxPosition();
                }

                player.seekTo(position);

            }


        }

    }

    @Override
    public void dispatchCurrentTime(Long currentTime) {

    }

    /**
     * The position is range-checked as an int even though the return type is long; a value outside
     * the int range throws IllegalArgumentException instead of being truncated.
     */
    @Override
    public long getCurrentPosition() {
        if (player != null) {
            long position = player.getPosition();
            if (position < Integer.MIN_VALUE || position > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(position + " cannot be cast to int without changing its value.");
            }
            return (int) position;
        }
        return 0;
    }

    /**
     * A duration of 3,000,000,000 exceeds Integer.MAX_VALUE and throws; without a player this
     * returns 0.
     */
    @Override
    public int getDuration() {
        if (player != null) {
            long duration = player.getDuration();
            if (duration < Integer.MIN_VALUE || duration > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(duration + " cannot be cast to int without changing its value.");
            }
            return (int) duration;
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Lower bound of the seekable window used by seekTo and startProgressHandler; 0 without a
     * player.
     */
    @Override
    public long getMinPosition() {
        if (player != null) {
            return player.getMinPosition();
        }
        return 0;
    }


    /**
     * Upper bound of the seekable window; equal bounds on a live stream stop startProgressHandler
     * from running.
     */
    @Override
    public long getMaxPosition() {
        if (player != null) {
            return player.getMaxPosition();
        }
        return 0;
    }
    /**
     * Returns the last status string sent, or null when no session is active.
     */
    @Override
    public String getPlayerState() {
        return mPlaybackState;
    }

    /**
     * Only width and height reach the player; x and y are not used.
     */
    @Override
    public void setRect(int x, int y, int width, int height) {
        if (player != null) {
            player.setDisplaySize(width, height);
        }
    }

    @Override
    public void onAspectRatioChangedByUser(AspectRatioMode aspectRatioMode) {

    }

    /**
     * Passing false leaves the video stream as it is; only setSurfaceView enables it again.
     */
    @Override
    public void playBackgrounded(boolean playBackgrounded) {
        if (playBackgrounded) {
            this.disableVideoRenderer();
        }
    }

    @Override
    public void setFullScreenSize(int width, int height) {
        if (player != null) {
            player.setDisplaySize(width, height);
        }
    }

    /**
     * The holder is not passed on; the player only gets a surface-changed notice.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {

        if (player != null) {
            player.notifySurfaceChanged();
        }

    }

    /**
     * Turns off the video stream and then tells the player the surface changed; nothing happens
     * without a player.
     */
    @Override
    public void disableVideoRenderer() {
        if (player != null) {
            ((VOCommonPlayerConfiguration) player.getPlayer()).enableVideoStream(false);
            player.notifySurfaceChanged();
        }
    }

    @Override
    public void enableVideoRenderer() {
        ((VOCommonPlayerConfiguration) player.getPlayer()).enableVideoStream(true);
    }

    @Override
    public boolean getPlayWhenReady() {
        return false;
    }

    @Override
    public int getPlayBackState() {
        return 0;
    }

    @Override
    public List<String> getAvailableVideoTracks() {
        return null;
    }

    @Override
    public void setVideoTrack(Integer track) {

    }

    @Override
    public Integer getCurrentVideoTrack() {
        return null;
    }

    /**
     * Checks the static set, so the answer is the same for every instance and every stream.
     */
    @Override
    public boolean hasCapability(Capability capability) {
        return getCapabilities().contains(capability);
    }

    @Override
    public void initPlayerEvents(ReactContext context, int playerId) {

    }

    private static EnumSet<Capability> sCapabilities = EnumSet.of(
            Capability.PORTRAIT_ORIENTATION,
            Capability.ASPECT_CHANGE,
            Capability.ASPECT_AUTO,
            Capability.DRM_CONTENT,
            Capability.DRM_CONTENT_SECUREMEDIA,
            Capability.MULTI_THREAD_CONTROLS,
            Capability.RETRY_ON_ERROR,
            Capability.SURFACE_DIMENTIONS,
            Capability.DIRECT_RECT_AND_ASPECT,
            Capability.LIVE_STARTOVER);

    public static EnumSet<Capability> getCapabilities() {
        return sCapabilities;
    }

    /**
     * Every status event reports mPlaybackState as the previous status, so callers must dispatch
     * before they assign the new status.
     */
    private void dispatchEvent(String event) {
        switch (event) {
            case "BUFFERING":
                PlayerEvents.statusChange(mPlaybackState, "BUFFERING", id);
                break;
            case "CONNECTING":
                PlayerEvents.statusChange(mPlaybackState, "CONNECTING", id);
                break;
            case "PAUSED":
                PlayerEvents.statusChange(mPlaybackState, "PAUSED", id);
                break;
            case "PLAYING":
                PlayerEvents.statusChange(mPlaybackState, "PLAYING", id);
                break;
            case "SEEK_COMPLETE":
                PlayerEvents.statusChange(mPlaybackState, "SEEK_COMPLETE", id);
                break;
            case "FAILED":
                PlayerEvents.statusChange(mPlaybackState, "FAILED", id);
                break;
            case "IDLE":
                PlayerEvents.statusChange(mPlaybackState, "IDLE", id);
                break;
            // READY emits only a durationChange and no status change, and only when the duration
            // differs: a first READY with 60,000 emits (-2, 60,000), and a repeat of 60,000 emits
            // nothing.
            case "READY":
                if (player != null) {
                    long duration = player.getDuration();
                    if (mDuration != duration) {
                        Log.d(TAG, "Duration  change: " + duration + ", was: " + mDuration);
                        PlayerEvents.durationChange(mDuration, duration, id);
                        mDuration = duration;
                    }
                }
                break;
            // Reported to listeners as STOPPED, followed by a stream-finished notice.
            case "SESSION_END":
                PlayerEvents.statusChange(mPlaybackState, "STOPPED", id);
                PlayerEvents.streamFinished(id);
                break;
            // Keys are left out when no tracks exist, since the track getters return null rather
            // than an empty list; a selected index is added only when one is marked playing.
            case "infoChange":
                WritableMap infoChange = Arguments.createMap();
                List<WritableMap> audioTracks = this.getAvailableAudioTracks();
                List<WritableMap> subtitleTracks = this.getAvailableSubtitleTracks();
                if (audioTracks != null) {
                    Integer selectedAudioTrack = this.getCurrentAudioTrack();
                    infoChange.putArray("audioTracks", Arguments.makeNativeArray(audioTracks));
                    if (selectedAudioTrack != null) {
                        infoChange.putInt("selectedAudioTrack", selectedAudioTrack);
                    }
                }
                if (subtitleTracks != null) {
                    Integer selectedSubtitleTrack = this.getCurrentSubtitleTrack();
                    infoChange.putArray("subtitleTracks", Arguments.makeNativeArray(subtitleTracks));
                    if (selectedSubtitleTrack != null) {
                        infoChange.putInt("selectedSubtitleTrack", selectedSubtitleTrack);
                    }
                }
                PlayerEvents.eventInfoChange(infoChange, id);
                break;
            // Reads player without a null check; it is reached from the progress handler, which
            // checks player first, and from no other path.
            case "onTimeChange":

                long currentPosition = player.getPosition();
                VOCommonPlayer commonPlayer = (VOCommonPlayer) player.getPlayer();
                // Live streams report the UTC position with the live flag set; other streams
                // report the plain position with the flag cleared.
                if (commonPlayer.isLiveStreaming()) {
                    long currentUTCPos = commonPlayer.getUTCPosition();
                    Log.d(TAG, "SENDING POSITON CHANGE EVENT FOR STARTOVER");
                    PlayerEvents.positionChange(mCurrentPosition, currentUTCPos, id, true);
                    mCurrentPosition = currentUTCPos;
                } else {
                    Log.d(TAG, "SENDING POSITON CHANGE EVENT");
                    PlayerEvents.positionChange(mCurrentPosition, currentPosition, id, false);
                    mCurrentPosition = currentPosition;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The only message code the progress handler acts on; any other code is ignored.
     */
    private static final int SHOW_PROGRESS = 1;

    /**
     * Created without a looper, so it runs on the looper of the thread that constructs this
     * object.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                // Each tick reschedules itself only while the inner player is playing, so pausing
                // or stopping ends the chain without removing messages.
                if (player != null && ((VOCommonPlayer) player.getPlayer()).getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                    long movieTime = ((VOCommonPlayer) player.getPlayer()).getPosition();
                    dispatchEvent("onTimeChange");
                    msg = obtainMessage(SHOW_PROGRESS);
                    // dispatch time change up to 1s
                    if (((VOCommonPlayer) player.getPlayer()).isLiveStreaming()) {
                        sendMessageDelayed(msg, 1000);
                    } else {
                        // Aligns ticks to whole seconds of the position: at 12,345 the next tick
                        // comes in 655 ms, near position 13,000.
                        sendMessageDelayed(msg, 1000 - (Math.abs(movieTime) % 1000));
                    }
                }

            }
        }
    };

    /**
     * Expects player to be set. A live stream whose window has no width gets no ticks.
     */
    private void startProgressHandler() {

        // Removing queued ticks before sending keeps a single chain running when this is called
        // again, for example by resume() and render start.
        if (!(((VOCommonPlayer) player.getPlayer()).isLiveStreaming() && getMinPosition() == getMaxPosition())) {
            this.progressHandler.removeMessages(SHOW_PROGRESS);
            this.progressHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    }

    /**
     * Maps the inner player's events to status events and state; each case that sends a status
     * also stores it in mPlaybackState.
     */
    @Override
    public void setEventListener(final OnEventListener eventListener) {
        if (player != null) {
            player.setEventListener(new SMMediaPlayer.onPlayerEventListener() {
                @Override
                public void onPlayerEvent(int nID, int nParam1, int nParam2, Object nParam3) {
                    switch (nID) {
                        case 0:
                            Log.e(TAG, "ERROR " + nParam1 + " " + nParam2 + " " + nParam3);

                            break;
                        case 4:
                            Log.d(TAG, "INFO: " + nParam1 + " " + nParam2 + " " + nParam3);
                            break;
                        case 2:
                            Log.d(TAG, "VIDEOSIZECHANGED: " + nParam1 + " " + nParam2 + " " + nParam3);
                            // Stores the reported size for getVideoWidth and getVideoHeight;
                            // nothing is dispatched.
                            videoWidth = nParam1;
                            videoHeight = nParam2;
                            break;

                        // Sends BUFFERING and stores it as the current status.
                        case 109:
                            Log.d(TAG, "VIDEOSTARTBUFF");
                            dispatchEvent("BUFFERING");
                            mPlaybackState = "BUFFERING";
                            break;

                        // At render start this sends the track info, starts the position ticks,
                        // reports PLAYING and then replays any seek stored while the player was
                        // not ready.
                        case 107:
                            Log.d(TAG, "VIDEORENDERSTART");
                            dispatchEvent("infoChange");
                            startProgressHandler();
                            dispatchEvent("PLAYING");
                            mPlaybackState = "PLAYING";
                            if (seekTime != null) {
                                seekTo(seekTime);
                                seekTime = null;
                            }
                            break;
                        case 5:
                            dispatchEvent("IDLE");
                            mPlaybackState = "IDLE";
                            break;

                        // The end of buffering sends READY for the duration and the track info,
                        // then falls through to send SEEK_COMPLETE and PLAYING as well.
                        case 108:
                            Log.d(TAG, "VIDEOSTOPBUFF");

                            dispatchEvent("READY");
                            dispatchEvent("infoChange");
                            // falls through to the seek complete handling
                        case 3:
                            Log.d(TAG, "SEEK COMPLETE: " + nParam1 + " " + nParam2 + " " + nParam3);
                            Log.d(TAG, "SEEK COMPLETE playerStatus: " + ((VOCommonPlayer) player.getPlayer()).getPlayerState());
                            dispatchEvent("SEEK_COMPLETE");
                            dispatchEvent("PLAYING");
                            mPlaybackState = "PLAYING";
                            // falls through to the generic event log
                        default:
                            Log.d(TAG, "SMPlayer event: " + nID + ", " + nParam1 + ", " + nParam2 + ", " + nParam3);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean hasThumbnailInfo() {
        return false;
    }

    @Override
    public String getThumbnailByTime(int position) {
        if (player != null) {
            return player.getFrameScrubbingThumbnail(position);
        }
        return "";
    }

    @Override
    public void setAspectRatio(int trackedVideoWidth, int trackedVideoHeight) {
        if (player != null) {
            player.updateVideoAspectRatio(trackedVideoWidth, trackedVideoHeight);
        }
    }

    /**
     * Track ids are list positions, the same indexes that setAudioTrack(Integer) takes; with no
     * tracks the result is null, not an empty list.
     */
    @Override
    public List<WritableMap> getAvailableAudioTracks() {
        if (player != null) {
            int audioTrackSize = player.getAudioTrackSize();
            if (audioTrackSize > 0) {
                List<WritableMap> audioTracks = new ArrayList<>();

                for (int i = 0; i < audioTrackSize; i++) {
                    WritableMap trackObject = Arguments.createMap();
                    trackObject.putInt("id", i);
                    // A display such as "en-English" is reported as "English"; a display that does
                    // not match the pattern, such as "English", is kept as it is.
                    if (player.getAudioTrackDisplay(i).matches("^[a-zA-Z]{2}-([a-zA-z]*$)")) {
                        trackObject.putString("language", player.getAudioTrackDisplay(i).replaceAll("^[a-zA-Z]{2}-([a-zA-z]*$)", "$1"));

                    } else {
                        trackObject.putString("language", player.getAudioTrackDisplay(i));
                    }
                    audioTracks.add(trackObject);
                }
                return audioTracks;
            }
        }
        return null;
    }

    /**
     * Caption tracks are listed with their raw display strings, with list positions as ids; null
     * when there are none.
     */
    @Override
    public List<WritableMap> getAvailableSubtitleTracks() {

        if (player != null) {
            int subtitleTrackSize = player.getCCTrackSize();
            if (subtitleTrackSize > 0) {
                List<WritableMap> subtitleTracks = new ArrayList<>();

                for (int i = 0; i < subtitleTrackSize; i++) {
                    WritableMap trackObject = Arguments.createMap();
                    trackObject.putInt("id", i);
                    trackObject.putString("language", player.getCCTrackDisplay(i));
                    subtitleTracks.add(trackObject);
                }
                return subtitleTracks;
            }
        }
        return null;
    }

    /**
     * Returns the first index the player marks as playing, or null when none is.
     */
    @Override
    public Integer getCurrentAudioTrack() {
        if (player != null) {
            int trackSize = player.getAudioTrackSize();

            if (trackSize > 0) {
                for (int i = 0; i < trackSize; i++) {
                    if (player.getAudioTrackPlaying(i)) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Integer getCurrentSubtitleTrack() {
        if (player != null) {
            int subtitleTrackSize = player.getCCTrackSize();

            if (subtitleTrackSize > 0) {
                for (int i = 0; i < subtitleTrackSize; i++) {
                    if (player.getCCTrackPlaying(i)) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compares the full display string, not the shortened language from getAvailableAudioTracks;
     * each matching index is selected in turn, so with duplicates the last match is selected last.
     */
    @Override
    public void setAudioTrack(String language) {
        if (player != null) {
            int audioTrackSize = player.getAudioTrackSize();
            if (audioTrackSize > 0) {
                for (int i = 0; i < audioTrackSize; i++) {
                    if (player.getAudioTrackDisplay(i).equals(language)) {
                        player.selectAudioTrack(i);
                    }
                }
            }
        }
    }

    /**
     * Accepts ids below the track count, as listed by getAvailableAudioTracks; higher ids are only
     * logged.
     */
    @Override
    public void setAudioTrack(Integer trackId) {
        if (player != null) {
            int audioTrackSize = player.getAudioTrackSize();

            if (audioTrackSize > 0 && trackId < audioTrackSize) {
                Log.d(TAG, "Setting audio track: " + player.getAudioTrackDisplay(trackId));
                player.selectAudioTrack(trackId);
            } else {
                Log.d(TAG, "Unable to set audio track");
            }

        }
    }

    /**
     * Selects each caption track whose display string equals language; a language with no match
     * changes nothing.
     */
    @Override
    public void setSubtitleTrack(String language) {

        if (player != null) {
            int subtitleTrackSize = player.getCCTrackSize();
            if (subtitleTrackSize > 0) {
                for (int i = 0; i < subtitleTrackSize; i++) {
                    if (player.getCCTrackDisplay(i).equals(language)) {
                        player.selectCCTrack(i);
                    }
                }
            }
        }
    }

    /**
     * Same bounds rule as setAudioTrack(Integer), applied to the caption tracks.
     */
    @Override
    public void setSubtitleTrack(Integer trackId) {
        if (player != null) {
            int subtitleTrackSize = player.getCCTrackSize();

            if (subtitleTrackSize > 0 && trackId < subtitleTrackSize) {
                Log.d(TAG, "Setting subtitle track: " + player.getCCTrackDisplay(trackId));
                player.selectCCTrack(trackId);
            } else {
                Log.d(TAG, "Unable to set subtitle track");
            }

        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {

    }

    /**
     * Passes the flag straight to the player; without a player the call does nothing.
     */
    @Override
    public void setClosedCaptionsEnabled(boolean enabled) {
        if (player != null) {
            player.enableClosedCaption(enabled);
        }
    }
}
