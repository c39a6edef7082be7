/*
 * Exposes Android key actions and key codes to JavaScript as named constants, and forwards
 * hardware key events to JavaScript as "InputEvent" events carrying the action and key code. The
 * constructor stores the React context in a static field that the static sendInputEvent then uses.
 * A module instance must therefore be created before any key is forwarded, and each later instance
 * replaces the stored context.
 */
package tv.dalbenia.input;

import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class InputModule extends ReactContextBaseJavaModule {

  /**
   * Shared by every instance and by the static sendInputEvent; it holds the context of the most
   * recently constructed module.
   */
  private static ReactApplicationContext _reactContext;

  private static final String INPUT_ARROW_DOWN = "ARROW_DOWN";
  private static final String INPUT_KEY_DOWN = "KEY_DOWN";

  public InputModule(ReactApplicationContext reactContext) {
    super(reactContext);
    _reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "InputModule";
  }

  /**
   * Builds the map React Native exposes to JavaScript as module constants, so script code can
   * compare an event's action and keyCode against names instead of raw Android numbers.
   */
  @Nullable
  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put(INPUT_KEY_DOWN, KeyEvent.ACTION_DOWN);
    constants.put("KEY_UP", KeyEvent.ACTION_UP);
    // ACTION_MULTIPLE, the action for repeated key events, is exposed under the name KEY_HOLD.
    constants.put("KEY_HOLD", KeyEvent.ACTION_MULTIPLE);

    constants.put("ARROW_UP", KeyEvent.KEYCODE_DPAD_UP);
    constants.put("ARROW_RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
    constants.put(INPUT_ARROW_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
    constants.put("ARROW_LEFT", KeyEvent.KEYCODE_DPAD_LEFT);

    // Several names map to keyboard keys rather than remote buttons: MENU is the M key, PLAY_PAUSE
    // the space bar and BROWSER_BACK the delete key, while ANDROID_MENU is the system menu key.
    constants.put("ENTER", KeyEvent.KEYCODE_ENTER);
    constants.put("ACCEPT", KeyEvent.KEYCODE_DPAD_CENTER);
    constants.put("BROWSER_BACK", KeyEvent.KEYCODE_DEL);
    constants.put("BACK", KeyEvent.KEYCODE_BACK);
    constants.put("MENU", KeyEvent.KEYCODE_M);
    constants.put("PLAY_PAUSE", KeyEvent.KEYCODE_SPACE);
    constants.put("ANDROID_MENU", KeyEvent.KEYCODE_MENU);
    return constants;
  }

  /**
   * Copies only the action and key code into a fresh map and emits it through the device event
   * emitter, so a D-pad up press reaches JavaScript listeners for "InputEvent" as {action: 0,
   * keyCode: 19}.
   */
  public static void sendInputEvent(KeyEvent event) {
    WritableMap keyEvent = new WritableNativeMap();
    keyEvent.putInt("action", event.getAction());
    keyEvent.putInt("keyCode", event.getKeyCode());

    Log.d("sendInputEvent", keyEvent.toString() + "; " + _reactContext.toString());
    _reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("InputEvent", keyEvent);
  }

  @ReactMethod
  public void init() {
  }
}
