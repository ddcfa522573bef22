package com.welvetec.opendoor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Build info from the SDK's asset; the host switch sets debug logging (on for DEV and QA, off for API). */
@RunWith(RobolectricTestRunner.class)
public class SdkInfoTest {

    @Test
    public void versionBuildNoAndDebugLoggingByHost() {
        OpenDoorManager manager = new OpenDoorManager(RuntimeEnvironment.getApplication());
        assertEquals("2.4.0", manager.getSDKVersion());
        assertEquals("240", manager.getSDKBuildNo());

        manager.setSDKHost(Host.QA);
        assertTrue(Logdeal.OPEN);
        manager.setSDKHost(Host.API);
        assertFalse(Logdeal.OPEN);
        manager.debugLog(true);
        assertTrue(Logdeal.OPEN);
    }
}
