/*
 * Stand-in for React Native: makes a kind of native view and sets its props as the host does.
 */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Sets a prop that JavaScript gives the view, through the setter marked with its name. */
    public void updateProperty(T view, String name, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && !method.isBridge() && prop.name().equals(name)) {
                try {
                    method.invoke(this, view, value);
                    return;
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Prop " + name + " failed", e);
                }
            }
        }
        throw new IllegalArgumentException(getName() + " has no prop " + name);
    }
}
