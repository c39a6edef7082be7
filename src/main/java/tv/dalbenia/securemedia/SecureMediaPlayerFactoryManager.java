/*
 * A React Native module named "SecureMediaPlayerFactory" that registers the device with a secure
 * media server and registers a player factory for a given player type. The MSC client is static
 * and shared by all instances, and the constructor creates it only once. The id used for the last
 * successful registration is also static, so a repeat call with the same device id and code only
 * rechecks the existing registration. Device registration runs on its own thread, and the factory
 * is registered right away without waiting for it.
 */
package tv.dalbenia.securemedia;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.securemedia.client.MSC;
import com.securemedia.client.exceptions.CommunicationFailureMSCException;
import com.securemedia.client.exceptions.FailureMSCException;
import com.securemedia.client.exceptions.NotInitializedMSCException;

import java.net.MalformedURLException;
import java.util.HashMap;

import tv.dalbenia.playerfactory.playerFactory.PlayerFactory;
import tv.dalbenia.securemedia.secureclient.SecureMediaPlayeFactory;

public class SecureMediaPlayerFactoryManager extends ReactContextBaseJavaModule {
    /**
     * Stays null if init failed. In that case the calls made in the registration thread throw,
     * land in the catch-all branch and are logged as a failure.
     */
    private static MSC msClient;
    /**
     * Device id and registration code joined by a colon. It is set only after OTT_register returns
     * 0, and it is compared with each new request to decide whether a recheck is enough.
     */
    private static String secureMediaIdUsedForRegistration;
    private static final String TAG = SecureMediaPlayerFactoryManager.class.getName();
    public SecureMediaPlayerFactoryManager(ReactApplicationContext reactApplicationContext){
        super(reactApplicationContext);
        try {
            // Only the first instance creates the client. If init throws, the error is only
            // logged and the client is not kept, so a later instance tries init again.
            if (msClient == null) {
                MSC client = new MSC();
                client.init(reactApplicationContext);
                msClient = client;
            }
        } catch (Exception e){
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "SecureMediaPlayerFactory";
    }

    @ReactMethod
    public void registerSecureMediaPlayerFactory(String type, String url, String id, String password){
        Log.d(TAG, "Registering factory for player type: " + type);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("url", url);
        param.put("id", id);
        param.put("password", password);
        registerDeviceID(param);
        SecureMediaPlayeFactory factory = new SecureMediaPlayeFactory(type, param);
        PlayerFactory.registerFactory(type, factory, getCurrentActivity());
    }

    public static void registerDeviceID(HashMap< String, String > mRegistration) {
        final String SMServerURL = mRegistration.get("url");
        final String strDeviceID = mRegistration.get("id");
        final String strRegCode = mRegistration.get("password");
        // For example, id "dev1" and password "abc" give "dev1:abc". A missing key appears as
        // "null" in this string.
        final String smId = strDeviceID + ":" + strRegCode;
        Thread regThread = new Thread() {
            public void run() {
                // Starting at -1 means any exception before OTT_register returns leaves the code
                // nonzero, so the result is reported as a failure.
                int returnCode = -1;
                String smMessage = "";
                try {

                    Log.d(TAG, "registering with server : " + SMServerURL);
                    // The server check runs only when this exact id:code pair has already
                    // registered successfully. A passing check returns early and skips the result
                    // log below. A failing check falls through to a full registration.
                    if (secureMediaIdUsedForRegistration != null && secureMediaIdUsedForRegistration.equals(smId)){
                        Log.d(TAG, "already registered, checking");
                        if (msClient.OTT_checkRegistration()){
                            Log.d(TAG, "already registered, success");
                            return;
                        } else{
                            Log.d(TAG, "Existing registration failed, will register again");
                        }
                    }
                    returnCode = msClient.OTT_register(SMServerURL, strDeviceID, strRegCode);
                    smMessage = "";

                } catch (NotInitializedMSCException e) {
                    smMessage = " caught NotInitializedMSCException";
                    Log.e(TAG, smMessage + " \n\n\n");
                } catch (CommunicationFailureMSCException e) {
                    smMessage = " caught CommunicationFailureMSCException";
                    Log.e(TAG, smMessage + " \n\n\n");
                } catch (MalformedURLException e) {
                    smMessage = " caught MalformedURLException";
                    Log.e(TAG, smMessage + " \n\n\n");
                } catch (FailureMSCException e) {
                    smMessage = " caught FailureMSCException";
                    Log.e(TAG, smMessage + " \n\n\n");
                } catch (Exception e) {
                    Log.e(TAG, " caught unhandled Exception " + e.getMessage() + "\n\n");
                    smMessage = " caught other Exception ";
                }

                // Only a return code of 0 counts as success, and only this branch records the
                // registered id.
                if (returnCode == 0) {
                    //the returnCode value 0 defines SUCCESS
                    smMessage = "Registration Success";
                    secureMediaIdUsedForRegistration = smId;
                } else {
                    smMessage = "Registration FAIL," + smMessage;
                }

                Log.d(TAG, smMessage + "\n\n");
            }
        };
        regThread.start();
    }
}
