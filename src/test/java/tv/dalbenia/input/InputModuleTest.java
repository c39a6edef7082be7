/*
 * Checks that a key event dispatched to MainActivity arrives in JavaScript as an InputEvent
 * carrying its action and key code.
 */
package tv.dalbenia.input;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.dalbenia.JsEvents;
import tv.dalbenia.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class InputModuleTest {

    @Test
    public void aKeyPressOnTheActivityReachesJavaScript() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Created before the dispatch, so the InputEvent counts as new.
        JsEvents js = new JsEvents(activity.getReactContext());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));

        ReadableMap key = (ReadableMap) js.next("InputEvent");
        assertEquals(KeyEvent.ACTION_DOWN, key.getInt("action"));
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, key.getInt("keyCode"));
        // The module's ARROW_UP constant is Android's up key code, so JavaScript can compare
        // keyCode with it directly.
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, activity.getReactContext().getNativeModule(InputModule.class).getConstants().get("ARROW_UP"));
    }
}
