/*
 * Encodes the getDevices request for the Bluetooth secure-settings service with a list of
 * profiles, and decodes the reply into a result code and a device list. The profiles are copied in
 * order into a JSON array under the profile key. In the reply, a missing devices array gives an
 * empty list. Each listed device must carry name, mac, cod, profile and state; only battery is
 * optional.
 */
package com.orange.innopiadriver.setting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.BtDevice;
import org.ocast.core.setting.BtDeviceList;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetDevices extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.bluetooth";
    private static final String commandName = "getDevices";

    public static JSONObject encode(List<String> profile) {
        try {
            JSONObject params = new JSONObject();
            JSONArray array = new JSONArray();
            // The profile list must not be null, since iterating it would throw
            // NullPointerException and the catch rethrows it. An empty list sends an empty array.
            for (String p : profile) {
                array.put(p);
            }
            params.put("profile", array);
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static BtDeviceList decode(Reply reply) throws JSONException {
        JSONObject res = decodeMessage(reply.getReply());
        int code = res.getInt("code");
        List<BtDevice> devices = new ArrayList<>();
        JSONArray array = res.optJSONArray("devices");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                String name = device.getString("name");
                String mac = device.getString("mac");
                String cod = device.getString("cod");
                List<String> profile = new ArrayList<>();
                JSONArray profiles = device.getJSONArray("profile");
                for (int j = 0; j < profiles.length(); j++) {
                    profile.add(profiles.getString(j));
                }
                String state = device.getString("state");
                // A missing battery becomes -1, the same value the deviceInfo event handler uses
                // when no battery level is known.
                int battery = device.optInt("battery", -1);
                devices.add(new BtDevice(name, mac, cod, profile, state, battery));
            }
        }
        return new BtDeviceList(code, devices);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
