/*
 * Calls two private static methods of Internal through reflection and checks the feature,
 * invocation and settings singletons they change. setup must disable console logs, user-step
 * tracking and view hierarchy, turn chats off and store a default disclaimer that contains the
 * metadata link. setDisclaimerText must store text only while the DISCLAIMER feature is enabled.
 * tearDown restores every feature and option afterwards.
 */
package com.instabug.library.instabugdisclaimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.instabug.library.Feature;
import com.instabug.library.FeaturesManager;
import com.instabug.library.invocation.InvocationManager;
import com.instabug.library.settings.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class InternalTest {
	/**
	 * Looks up a declared method by name and exact parameter types, makes it accessible and
	 * invokes it with a null receiver, so it works only for static methods. Reflection failures
	 * surface as the test's exception.
	 */
	private static void call(String name, Class[] types, Object... args) throws Exception {
		Method method = Internal.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		method.invoke(null, args);
	}

	@After
	public void tearDown() {
		// Every feature goes back to ENABLED except WHITE_LABELING, which goes back to DISABLED.
		// Invocation options are all switched on and the disclaimer text is cleared, because these
		// singletons outlive a test.
		for (Feature feature : Feature.values()) FeaturesManager.getInstance().setFeatureState(feature, feature == Feature.WHITE_LABELING ? Feature.State.DISABLED : Feature.State.ENABLED);
		InvocationManager.getInstance().getInvocationOptions().set(true, true, true);
		SettingsManager.getInstance().setDisclaimerText(null);
	}

	@Test
	public void setupTurnsOffLogsAndStoresTheDefaultDisclaimer() throws Exception {
		call("setup", new Class[0]);
		assertEquals(Feature.State.DISABLED, FeaturesManager.getInstance().getFeatureState(Feature.CONSOLE_LOGS));
		assertEquals(Feature.State.DISABLED, FeaturesManager.getInstance().getFeatureState(Feature.TRACK_USER_STEPS));
		assertEquals(Feature.State.DISABLED, FeaturesManager.getInstance().getFeatureState(Feature.VIEW_HIERARCHY));
		assertFalse(InvocationManager.getInstance().getInvocationOptions().isChatsEnabled());
		assertTrue(SettingsManager.getInstance().getDisclaimerText().contains("[metadata](#metadata)"));
	}

	@Test
	public void textIsStoredOnlyWhileTheDisclaimerIsOn() throws Exception {
		call("setDisclaimerText", new Class[]{String.class}, "Sent to our servers.");
		assertEquals("Sent to our servers.", SettingsManager.getInstance().getDisclaimerText());
		// Once the feature is DISABLED, the second call leaves the earlier text in place.
		FeaturesManager.getInstance().setFeatureState(Feature.DISCLAIMER, Feature.State.DISABLED);
		call("setDisclaimerText", new Class[]{String.class}, "Other text");
		assertEquals("Sent to our servers.", SettingsManager.getInstance().getDisclaimerText());
	}
}
