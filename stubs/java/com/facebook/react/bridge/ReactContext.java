/*
 * Stand-in for React Native: the context a module runs in. It wraps the application, holds the
 * modules and view managers the host made from its packages, and records every event sent to
 * JavaScript, in order, so a caller can read what JavaScript would receive.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactNativeJS";

    /** One event as JavaScript receives it. */
    public static final class JSEvent {
        public final String name;
        public final Object data;

        JSEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final List<JSEvent> events = new CopyOnWriteArrayList<>();
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Makes the packages' modules and view managers, then initializes each module. */
    public void initializeWithPackages(List<ReactPackage> packages, ReactApplicationContext context) {
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        for (NativeModule module : nativeModules) {
            module.initialize();
        }
    }

    private void record(String name, Object data) {
        Log.i(TAG, "event " + name + " " + data);
        events.add(new JSEvent(name, data));
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            // Events emitted here are only logged and stored for tests to read, unlike React
            // Native, which delivers them to JavaScript; the view tag passed to receiveEvent is
            // dropped.
            return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) this::record;
        }
        if (jsInterface == RCTEventEmitter.class) {
            return (T) (RCTEventEmitter) (targetTag, eventName, event) -> record(eventName, event);
        }
        // React Native builds a proxy for any JavaScriptModule interface; this stub throws for all
        // but these two.
        throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }

    public List<JSEvent> getEmittedEvents() {
        return events;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public <T extends ViewManager> T getViewManager(Class<T> managerClass) {
        for (ViewManager manager : viewManagers) {
            if (managerClass.isInstance(manager)) {
                return managerClass.cast(manager);
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
