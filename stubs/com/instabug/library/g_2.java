// Stands in for the SDK's obfuscated name of FeaturesManager: a() is the instance, a(f, s) sets, b(f) gets.
package com.instabug.library;

public class g_2 {
	private static final g_2 INSTANCE = new g_2();

	public static g_2 a() {
		return INSTANCE;
	}

	public void a(Feature feature, Feature.State state) {
		FeaturesManager.getInstance().setFeatureState(feature, state);
	}

	public Feature.State b(Feature feature) {
		return FeaturesManager.getInstance().getFeatureState(feature);
	}
}
