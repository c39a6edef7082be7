/*
 * Stand-in for the set-top box's "arrisorangekeypair" system service. It names one PKCS12 keystore
 * made for this project (stand-in data beside this class) and answers its password, alias and
 * path for the entries it has, null for others. The system (here: the run) registers it with
 * ServiceManager under ArrisOrangeKeyPairManager.ARRIS_KEYPAIR.
 */
package com.calbevel.orangestb;

import java.net.URISyntaxException;
import java.nio.file.Paths;

public class OrangeKeyPairService extends IArrisOrangeKeyPairService.Stub {
    private static final int KEYSTORE_PASSWORD = 1;
    private static final int KEYENTRY_ALIAS = 2;
    private static final int KEYSTORE_PATH = 3;
    /** The one entry of the keystore. */
    public static final int ENTRY = 1;

    @Override
    public String getOrangeKeyPairEntryInfo(int certNumber, int getWhatInfo) {
        if (certNumber != ENTRY) {
            return null;
        }
        switch (getWhatInfo) {
            case KEYSTORE_PASSWORD:
                return "keypair-store";
            case KEYENTRY_ALIAS:
                return "orange1";
            case KEYSTORE_PATH:
                try {
                    return Paths.get(OrangeKeyPairService.class.getResource("orange-keypair.p12").toURI()).toString();
                } catch (URISyntaxException e) {
                    return null;
                }
            default:
                return null;
        }
    }
}
