/*
 * Requests the access-point PIN from the network secure-settings service. The command sent is
 * getAPPinCode, and the reply gives a result code and the PIN. Params are empty, and encode
 * failures are rethrown unchecked.
 */
package com.orange.innopiadriver.setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocast.core.Reply;
import org.ocast.core.setting.PinCode;
import org.ocast.referencedriver.payload.CommandPayload;

public class GetPinCode extends CommandPayload {

    private static final String serviceName = "org.ocast.securesettings.network";
    private static final String commandName = "getAPPinCode";

    public static JSONObject encode() {
        try {
            JSONObject params = new JSONObject();
            return encodeMessage(serviceName, commandName, params);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static PinCode decode(Reply reply) throws JSONException {
        JSONObject res = decodeMessage(reply.getReply());
        int code = res.getInt("code");
        // An absent or non-numeric pinCode gives 0. Because the PIN is held as an int, it keeps no
        // leading zeros.
        int pinCode = res.optInt("pinCode");

        return new PinCode(code, pinCode);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
