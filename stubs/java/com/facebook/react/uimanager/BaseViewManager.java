/*
 * Stand-in for React Native: view manager with the props every view has.
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View> extends ViewManager<T> {
    public void setNativeId(T view, String nativeId) {
        view.setTag(nativeId);
    }
}
