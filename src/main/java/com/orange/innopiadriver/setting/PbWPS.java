/*
 * Builds the pbWPS command for the network secure-settings service, carrying a PIN code, and reads
 * the result code from the reply. The encode method puts the PIN under pinCode as an int and
 * rethrows any failure unchecked. The decode method unwraps the reply and requires code, throwing
 * JSONException if it is missing.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class PbWPS extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.network";
    private static final String commandName = "pbWPS";

    public static JSONObject encode(int pinCode) {
        try {
            JSONObject params = new JSONObject();
            params.put("pinCode", pinCode);
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static Integer decode(Reply reply) throws JSONException {
        JSONObject res = decodeMessage(reply.getReply());
        return res.getInt("code");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
