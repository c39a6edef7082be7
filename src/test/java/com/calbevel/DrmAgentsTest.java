/*
 * Exercises the DTCP and IPRM agents and the key pair system service under Robolectric. The DTCP
 * test walks one session from init and authentication through content sink, header, decryption and
 * rights to closing, then checks that a call on the closed session throws DtcpBaseException. The
 * IPRM test checks that setup and queries succeed while each licence operation throws
 * IPRMException. The key pair test registers the service with the shadow service manager before
 * asking the manager for keys.
 */
package com.calbevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.calbevel.dtcp.DtcpAgent;
import com.calbevel.dtcp.DtcpException;
import com.calbevel.iprm.IPRMException;
import com.calbevel.iprm.SMVODRules;
import com.calbevel.iprm.jAgentHN;
import com.calbevel.orangestb.ArrisOrangeKeyPairManager;
import com.calbevel.orangestb.IArrisOrangeKeyPairService;
import com.calbevel.orangestb.OrangeKeyPairService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.security.cert.X509Certificate;

/**
 * The box's DRM agents over the native stand-ins, and the key pair of its system service.
 */
@RunWith(RobolectricTestRunner.class)
public class DrmAgentsTest {

    @Test
    public void dtcpSessionsCarryContent() throws Exception {
        DtcpAgent dtcp = new DtcpAgent();
        assertEquals(0, dtcp.init("/data/dtcp", "/data/dtcp/config", "srm", null));
        // doAke returns the session identifier that every later DTCP call in the test takes.
        String session = dtcp.doAke("127.0.0.1", 8999, 1);
        // The other DRM libraries load after the session is open, and the session stays known.
        assertNotEquals(0, new DrmPointerAPI().get_DRMPointer());
        new jAgentHN();
        assertEquals(0, dtcp.setActiveSession(session));
        assertEquals(session, dtcp.getActiveSession());
        assertEquals(0, dtcp.createContentSink(session));
        // A zero-filled 14-byte header, passed with its length 14, is accepted with result 0.
        assertEquals(0, dtcp.consumePcpHeader(session, new byte[14], 14));
        byte[] out = new byte[4];
        assertEquals(4, dtcp.decryptData(session, new byte[]{1, 2, 3, 4}, out, 4));
        // decryptData returns the byte count 4, and out[2] comes back as 3, the third input byte.
        assertEquals(3, out[2]);
        assertEquals("rights=2 source=" + session, dtcp.getRightsInfo(session, 2));
        assertNotEquals("", dtcp.getDtcpVersion());
        // After closeAke succeeds, the session is used once more on purpose, to get the mapped
        // exception.
        assertEquals(0, dtcp.closeAke(session));
        // A closed session is unknown to the stack, and its failure reaches the caller mapped.
        assertThrows(DtcpException.DtcpBaseException.class, () -> dtcp.createContentSink(session));
    }

    @Test
    public void iprmRefusesEveryLicence() throws Exception {
        jAgentHN iprm = new jAgentHN();
        assertEquals(0, iprm.init("db", "host", "repo", false, "localhost", "0", "entity", "secret"));
        assertNotEquals("", iprm.getIPRMVersion());
        // getHostID answers with the host argument that was passed to init.
        assertEquals("host", iprm.getHostID());
        assertThrows(IPRMException.class, () -> iprm.deleteLicense("content"));
        assertThrows(IPRMException.class, () -> iprm.validateRights("/content/film.ts"));
        assertThrows(IPRMException.class, () -> iprm.getRightsInfo("/content/film.ts", new SMVODRules()));
        assertThrows(IPRMException.class, () -> iprm.createLicense("entity", new byte[0], "chk", "tsb", "content", "offer",
                false, 0, 0, 0, false));
        new SMVODRules().display();
    }

    @Test
    public void keyPairOfAKnownEntryOnly() {
        // getInstance finds the service only because it was registered under the manager's own
        // name, so this registration must come before that call.
        ShadowServiceManager.addBinderService(ArrisOrangeKeyPairManager.ARRIS_KEYPAIR, IArrisOrangeKeyPairService.class,
                new OrangeKeyPairService());
        ArrisOrangeKeyPairManager keys = ArrisOrangeKeyPairManager.getInstance();
        assertNotNull(keys.getOrangePrivKey(OrangeKeyPairService.ENTRY));
        assertEquals("CN=Orange STB key 1", ((X509Certificate) keys.getOrangePubCerts(OrangeKeyPairService.ENTRY)[0]).getSubjectX500Principal().getName());
        // An entry other than ENTRY gives no private key: null rather than an exception.
        assertNull(keys.getOrangePrivKey(2));
    }
}
