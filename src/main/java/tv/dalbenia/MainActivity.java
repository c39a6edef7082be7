package tv.dalbenia;

import android.view.KeyEvent;

import com.facebook.react.ReactActivity;

import tv.dalbenia.input.InputModule;

public class MainActivity extends ReactActivity {

    /**
     * Every key event from the remote control also goes to JavaScript.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        InputModule.sendInputEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
