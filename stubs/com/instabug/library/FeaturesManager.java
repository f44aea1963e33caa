// Stands in for the bug-reporting SDK's feature-state store: every feature is on except white labeling.
package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

public class FeaturesManager {
	private static final FeaturesManager INSTANCE = new FeaturesManager();
	private final Map<Feature, Feature.State> states = new EnumMap<>(Feature.class);

	public static FeaturesManager getInstance() {
		return INSTANCE;
	}

	public Feature.State getFeatureState(Feature feature) {
		Feature.State state = states.get(feature);
		if (state != null) return state;
		return feature == Feature.WHITE_LABELING ? Feature.State.DISABLED : Feature.State.ENABLED;
	}

	public void setFeatureState(Feature feature, Feature.State state) {
		states.put(feature, state);
	}
}
