/*
 * Checks, under Robolectric, that the app's Java wrapper classes record a registration in Runtime
 * as they load. It also checks that constructing SplashActivity records an activation in
 * TypeManager. The first test matches the activation against the registration found for the same
 * class. The second test loads each listed class by name and requires a registration whose
 * javaClass is that class.
 */
package ralvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrapperRegistrationTest {

    @Test
    public void createdActivityRegistersWithTheRuntimeAndActivatesItsPeer() {
        // get() without create() returns the constructed activity before any lifecycle call, so
        // the activation checked below comes from construction, not from onCreate.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();

        Runtime.Registration registration = null;
        // Keeps the last matching registration; if none matches, registration stays null and the
        // next assertion throws NullPointerException instead of failing.
        for (Runtime.Registration r : Runtime.getRegistrations())
            if (r.javaClass == SplashActivity.class)
                registration = r;
        assertEquals("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashActivity, MH.MobileApps.PaperApp.Droid",
                registration.typeName);
        // The entry is a JVM method descriptor: an n_onCreate that takes a Bundle and returns
        // void.
        assertTrue(registration.methods.contains("n_onCreate:(Landroid/os/Bundle;)V"));

        // Reads only the newest activation, so constructing the activity must be the latest one
        // recorded; an empty list throws IndexOutOfBoundsException.
        TypeManager.Activation activation = TypeManager.getActivations().get(TypeManager.getActivations().size() - 1);
        assertSame(activity, activation.instance);
        assertEquals(registration.typeName, activation.typeName);
    }

    @Test
    public void everyWrapperRegistersWhenItLoads() throws Exception {
        String[] wrappers = {
            "ralvobex.ReplicaReaderActivity",
            "ralvobex.SettingsActivity",
            "ralvobex.SettingsDetailActivity",
            "ralvobex.SplashActivity",
            "ralvobex.SplashAdActivity",
            "ralmelix.BackgroundDownloadJobIntentService",
            "ralmelix.PublicationMaintenanceIntentService",
            "torsaria.DeprecatedSendSSOCookieBridge",
            "torsaria.WebClientLoginProvider",
            "melbezo.AspectRatioImageView",
            "melbezo.BounceScrollView",
            "melbezo.ExtendedWebView",
            "melbezo.FileUploadWebChromeClient",
            "melbezo.FullWidthDrawerLayout",
            "melbezo.FullscreenWebChromeClient",
            "melbezo.GenericJavascriptInterface",
            "evderel.ColumnJavascriptBridge",
            "evderel.ColumnWebViewClient",
            "evderel.ExtendedTimerTask",
            "evderel.PaywallWebViewClient",
            "evderel.RecyclerViewOnScrollListener",
            "evderel.SollaRioDownloadListener",
            "solribex.ListTagHandler",
            "solribex.ListTagHandler_Ol",
            "solribex.ListTagHandler_Ul",
            "MH.AirshipAutoPilot"
        };
        for (String name : wrappers) {
            // Class.forName with one argument initializes the class, running its static
            // initializers; an unknown name throws ClassNotFoundException out of the test.
            Class<?> wrapper = Class.forName(name);
            boolean registered = false;
            for (Runtime.Registration r : Runtime.getRegistrations())
                registered |= r.javaClass == wrapper;
            assertTrue(name, registered);
        }
    }
}
