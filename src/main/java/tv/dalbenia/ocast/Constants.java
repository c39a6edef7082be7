/*
 * Holds the shared event names, map keys, state codes and security settings for the OCast bridge.
 * The class cannot be instantiated and holds only static values. WifiReceiver reads the BSSID
 * prefix list and prefix length to spot device access points, and SslConfig reads the certificate,
 * keystore and protocol settings to build its TLS context.
 */
package tv.dalbenia.ocast;

import java.util.ArrayList;
import java.util.List;

public final class Constants {
    public static final String MANUFACTURER = "Innopia";
    /**
     * Leading BSSID characters that identify device access points; each entry must be exactly
     * BSSID_VENDOR_PREFIX_LENGTH characters long, because WifiReceiver compares it against that
     * many leading characters of a scan result's BSSID.
     */
    public static final List<String> DEVICE_AP_BSSIDS = new ArrayList<String>() {{
        add("02:09:74");
    }};

    private Constants() { /* Utility class. Only static properties. */}

    /**
     * Eight characters cover the first three octets of a colon-separated BSSID, so
     * "aa:bb:cc:dd:ee:ff" gives "aa:bb:cc"; changing this value requires matching entries in
     * DEVICE_AP_BSSIDS.
     */
    public static final int BSSID_VENDOR_PREFIX_LENGTH = 8;
    /**
     * Keys of a device record: its identifier, its name and its IP address.
     */
    public static final String DEVICE_KEY_ID = "id";
    public static final String DEVICE_KEY_NAME = "name";
    public static final String DEVICE_KEY_IP = "ipAddress";

    /**
     * Keys for access-point data: the list itself, each entry's SSID, security type and signal
     * strength (RSSI), and the pairing PIN and password; AP_LIST_OBTAINED and DEVICE_PAIRED are
     * event names, not keys.
     */
    public static final String AP_PARAMS_AP_LIST="aps";
    public static final String AP_PARAMS_SSID="ssid";
    public static final String AP_PARAMS_SECURITY="security";
    public static final String AP_PARAMS_RSSI="rssi";
    public static final String AP_LIST_OBTAINED="AP_LIST_OBTAINED";
    public static final String AP_PARAMS_PIN_CODE="pinCode";
    public static final String AP_PARAMS_PASSWORD="password";
    public static final String DEVICE_PAIRED="DEVICE_PAIRED";

    /**
     * Event names for device discovery and cast failures, followed by the metadata event and the
     * keys of its payload.
     */
    public static final String DEVICE_AVAILABLE= "DEVICE_AVAILABLE";
    public static final String DEVICE_LOST = "DEVICE_LOST";
    public static final String CAST_FAILED = "CAST_FAILED";
    public static final String METADATA_CHANGED = "METADATA_CHANGED";
    public static final String METADATA_KEY_TITLE = "title";
    public static final String METADATA_KEY_SUBTITLE = "subtitle";
    public static final String METADATA_KEY_SUBS = "subtitleTracks";
    public static final String METADATA_KEY_AUDIO = "audioTracks";

    /**
     * Keys inside each entry of the track lists stored under METADATA_KEY_SUBS and
     * METADATA_KEY_AUDIO.
     */
    public static final String METADATA_TRACK_KEY_ID = "id";
    public static final String METADATA_TRACK_KEY_LABEL = "label";
    public static final String METADATA_TRACK_KEY_LANGUAGE = "language";
    public static final String METADATA_TRACK_KEY_ENABLED = "enabled";

    public static final String TRACK_TYPE_KEY_SUBS = "SUBTITLE_TRACK";
    public static final String TRACK_TYPE_KEY_AUDIO= "AUDIO_TRACK";
    public static final String SETTING_TRACK_FAILED= "SETTING_TRACK_FAILED";

    /**
     * Event names, one for each player command that can fail, plus one for TLS errors.
     */
    public static final String MUTE_FAILED = "MUTE_FAILED";
    public static final String VOLUME_FAILED = "VOLUME_FAILED";
    public static final String PAUSE_FAILED = "PAUSE_FAILED";
    public static final String RESUME_FAILED = "RESUME_FAILED";
    public static final String SEEK_FAILED = "SEEK_FAILED";
    public static final String STOP_FAILED = "STOP_FAILED";
    public static final String METADATA_UPDATE_FAILED = "METADATA_UPDATE_FAILED";
    public static final String SSL_ERROR = "SSL_ERROR";


    /**
     * The playback status event, the event for its failure, and the keys of its status payload.
     */
    public static final String PLAYBACK_STATUS_CHANGED = "PLAYBACK_STATUS_CHANGED";
    public static final String PLAYBACK_STATUS_UPDATE_FAILED = "PLAYBACK_STATUS_UPDATE_FAILED";
    public static final String PLAYBACK_STATUS_KEY_STATE = "state";
    public static final String PLAYBACK_STATUS_KEY_POSITION = "position";
    public static final String PLAYBACK_STATUS_KEY_DURATION = "duration";
    public static final String PLAYBACK_STATUS_KEY_MUTED = "muted";
    public static final String PLAYBACK_STATUS_KEY_VOLUME = "volume";

    /**
     * State names sent in the status payload; these are separate from the numeric PLAYER_STATE
     * codes below.
     */
    public static final String PLAYBACK_STATE_KEY_IDLE = "PLAYBACK_STATE_KEY_IDLE";
    public static final String PLAYBACK_STATE_KEY_PAUSED = "PLAYBACK_STATE_KEY_PAUSED";
    public static final String PLAYBACK_STATE_KEY_PLAYING = "PLAYBACK_STATE_KEY_PLAYING";
    public static final String PLAYBACK_STATE_KEY_BUFFERING = "PLAYBACK_STATE_KEY_BUFFERING";
    public static final String PLAYBACK_STATE_KEY_FAILED = "PLAYBACK_STATE_KEY_FAILED";

    public static final double PORTAL_TO_OCAST_VOLUME_CONVERSION = 100;

    // Pairing events
    public static final String DEVICE_DISCONNECTED = "DEVICE_DISCONNECTED";
    public static final String DEVICE_CONNECTED = "DEVICE_CONNECTED";
    public static final String PIN_NEEDED= "PIN_NEEDED";
    public static final String WIFI_CONNECT_FAILED = "WIFI_CONNECT_FAILED";
    public static final String CONNECT_FAILED = "CONNECT_FAILED";
    public static final String PAIRING_ERROR = "PAIRING_ERROR";
    public static final String DEVICE_ERROR = "DEVICE_ERROR";

    public static final String UNPAIRED_AP_DEVICES_FOUND = "UNPAIRED_AP_DEVICES_FOUND";

    public static final String ERROR_EVENT = "ERROR_EVENT";
    /**
     * Keys of the parameters that prepare a cast, whose media type and transfer mode take the
     * values declared below.
     */
    public static final String PREPARE_PARAMS_KEY_TITLE = "title";
    public static final String PREPARE_PARAMS_KEY_URL = "url";
    public static final String PREPARE_PARAMS_KEY_SUBTITLE = "subtitle";
    public static final String PREPARE_PARAMS_KEY_AUTOPLAY = "autoplay";
    public static final String PREPARE_PARAMS_KEY_MEDIA_TYPE= "mediaType";
    public static final String PREPARE_PARAMS_KEY_TRANSFER_MODE = "transferMode";
    public static final String PREPARE_PARAMS_KEY_OPTIONS = "options";
    public static final String PREPARE_PARAMS_KEY_FREQUENCY = "frequency";
    public static final String PREPARE_PARAMS_PLACEHOLDER_LOGO = "https://placeholder.com";

    public static final String MEDIA_TYPE_KEY_VIDEO = "MEDIA_TYPE_VIDEO";
    public static final String MEDIA_TYPE_KEY_AUDIO = "MEDIA_TYPE_AUDIO";
    public static final String MEDIA_TYPE_KEY_IMAGE = "MEDIA_TYPE_IMAGE";
    public static final String TRANSFER_MODE_KEY_BUFFERED = "TRANSFER_MODE_BUFFERED";
    public static final String TRANSFER_MODE_KEY_STREAMED = "TRANSFER_MODE_STREAMED";

    /**
     * Player states as numeric strings: playing is "2" and paused is "3", so the declaration order
     * does not follow the codes, and "0" marks an unknown state.
     */
    public static final String PLAYER_STATE_IDLE = "1";
    public static final String PLAYER_STATE_PAUSED = "3";
    public static final String PLAYER_STATE_PLAYING = "2";
    public static final String PLAYER_STATE_BUFFERING = "4";
    public static final String PLAYER_STATE_UNKNOWN = "0";

    // Encoded keystore passwords; placeholders, supply the real values.
    public static final short[] OCP_OLD = new short[]{0,0,0,0,0,0,0,0,0,0,0};

    public static final short[]  OCP_NEW = new short[]{0,0,0,0,0,0,0,0,0,0,0,0};
    public static final String PLAYER_INVALID_STATE = "2412";

    // The following properties are used to configure some optional features related to certificates.
    public static final String SSL_PROTOCOL = "TLSv1.2";
    /**
     * CERT_TYPE selects the CertificateFactory, KEY_STORE_TYPE is used for both the in-memory
     * trust store and the client keystore in SslConfig, and the two aliases name the root and
     * generic CA entries in the trust store.
     */
    public static final String CERT_TYPE ="X509";
    public static final String KEY_STORE_TYPE ="PKCS12";
    public static final int CODE_OK =0;
    public static final String ROOT_CA_CERT_ALIAS = "root";
    public static final String GENERIC_CA_CERT_ALIAS = "generic1";

}
