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
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();

        Runtime.Registration registration = null;
        for (Runtime.Registration r : Runtime.getRegistrations())
            if (r.javaClass == SplashActivity.class)
                registration = r;
        assertEquals("MH.MobileApps.PaperApp.Droid.Views.Activities.SplashActivity, MH.MobileApps.PaperApp.Droid",
                registration.typeName);
        assertTrue(registration.methods.contains("n_onCreate:(Landroid/os/Bundle;)V"));

        TypeManager.Activation activation = TypeManager.getActivations().get(TypeManager.getActivations().size() - 1);
        assertSame(activity, activation.instance);
        assertEquals(registration.typeName, activation.typeName);
    }
}
