/*
 * Checks the three init outcomes the game can hear: success for the registered key, failure for a
 * key the server does not know, and an error once the server is stopped. Only success leaves
 * CorePlatform initialised.
 */
package com.evdavan.sdk;

import android.app.Activity;

import com.evdavan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends TestSupport {

    @Test
    public void knownAppInitialisesTheSdk() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(EvdavanPlatform.INIT_SUCCESS, init(game, APP_KEY));
        assertTrue(CorePlatform.getInstance().isInitialized());
        assertTrue(CorePlatform.getInstance().ensureDeviceInfo(app));
    }

    @Test
    public void wrongKeyFailsAndUnreachableServerErrs() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(EvdavanPlatform.INIT_FAILED, init(game, "wrong-key"));
        assertFalse(CorePlatform.getInstance().isInitialized());
        // The server stops after the failed init, so the second init in this test cannot reach it.
        server.stop();
        assertEquals(EvdavanPlatform.INIT_ERROR, init(game, APP_KEY));
    }
}
