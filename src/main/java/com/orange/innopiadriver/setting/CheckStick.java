/*
 * Builds the checkStick command for the device secure-settings service and reads the result code
 * from its reply. The encode method sends an empty params object. The decode method unwraps the
 * reply and returns only its code.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.referencedriver.payload.CommandPayload;

public class CheckStick extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.device";
    private static final String commandName = "checkStick";

    public static JSONObject encode() {
        try {
            JSONObject params = new JSONObject();
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            // Any exception from encoding, including the checked JSONException, is rethrown as-is
            // without being declared, so callers see it as unchecked.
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
