/*
 * Replacement of the OCast SDK, written from this project's callers: connects to a device through the driver
 * registered for its manufacturer and hands out what the driver offers. A connection that fails
 * or is refused, a missing SSL configuration or a missing driver is reported to the failure
 * listener only.
 */
package org.ocast.core;

import org.ocast.core.function.Consumer;
import org.ocast.core.setting.BluetoothSecureSettingController;
import org.ocast.core.setting.DeviceSecureSettingController;
import org.ocast.core.setting.NetworkSecureSettingController;
import org.ocast.core.setting.SecureSettingController;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class DeviceManager {
    private static final Map<String, Driver.Factory> drivers = new ConcurrentHashMap<>();

    private final Device device;
    private final SSLConfig sslConfig;
    private final Consumer<Throwable> onFailure;
    private Driver driver;

    public static void registerDriver(String manufacturer, Driver.Factory factory) {
        drivers.put(manufacturer, factory);
    }

    public DeviceManager(Device device, SSLConfig sslConfig, Consumer<Throwable> onFailure) {
        this.device = device;
        this.sslConfig = sslConfig;
        this.onFailure = onFailure;
    }

    /** The connected driver, or null once the failure has been reported. */
    private synchronized Driver connectedDriver() {
        if (driver != null) {
            return driver;
        }
        Driver.Factory factory = drivers.get(device.getManufacturer());
        if (factory == null) {
            onFailure.accept(new IllegalStateException("No driver for manufacturer " + device.getManufacturer()));
            return null;
        }
        if (sslConfig == null) {
            onFailure.accept(new IllegalStateException("No SSL configuration"));
            return null;
        }
        // In this stub a lost connection only clears the cached driver, and the cause is not
        // reported anywhere. The next request connects again.
        Driver connecting = factory.createDriver(device, cause -> forget(), sslConfig);
        try {
            connecting.connect();
        } catch (IOException | RuntimeException e) {
            onFailure.accept(e);
            return null;
        }
        driver = connecting;
        return driver;
    }

    private synchronized void forget() {
        driver = null;
    }

    private <T> void provide(Function<Driver, T> getter, Consumer<T> onResult, Consumer<Throwable> onError) {
        Driver connected = connectedDriver();
        // A failed connection has already gone to the constructor's onFailure, so neither the
        // caller's onResult nor its onError is called for this request.
        if (connected == null) {
            return;
        }
        T result;
        try {
            result = getter.apply(connected);
        } catch (RuntimeException e) {
            onError.accept(e);
            return;
        }
        onResult.accept(result);
    }

    private static <C extends SecureSettingController<?>> C listen(Driver driver, C controller) {
        driver.getLink(Driver.Module.PRIVATE_SETTINGS).addEventListener(controller.getServiceName(), controller::onMessage);
        return controller;
    }

    public void getPrivateSettings(Consumer<PrivateSettings> onResult, Consumer<Throwable> onError) {
        provide(Driver::getPrivateSettings, onResult, onError);
    }

    public void getApplicationController(String appId, Consumer<ApplicationController> onResult, Consumer<Throwable> onError) {
        provide(connected -> new ApplicationController(appId, connected.getLink(Driver.Module.APPLICATION)), onResult, onError);
    }

    public void getBluetoothSecureSettingController(BluetoothSecureSettingController.BluetoothSecureSettingControllerListener listener,
                                                    Consumer<BluetoothSecureSettingController> onResult, Consumer<Throwable> onError) {
        provide(connected -> listen(connected, connected.getBluetoothSecureSettingController(listener)), onResult, onError);
    }

    public void getNetworkSecureSettingController(NetworkSecureSettingController.NetworkSecureSettingControllerListener listener,
                                                  Consumer<NetworkSecureSettingController> onResult, Consumer<Throwable> onError) {
        provide(connected -> listen(connected, connected.getNetworkSecureSettingController(listener)), onResult, onError);
    }

    public void getDeviceSecureSettingController(DeviceSecureSettingController.DeviceSecureSettingControllerListener listener,
                                                 Consumer<DeviceSecureSettingController> onResult, Consumer<Throwable> onError) {
        provide(connected -> listen(connected, connected.getDeviceSecureSettingController(listener)), onResult, onError);
    }
}
