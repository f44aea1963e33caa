// Stands in for the SDK's usage telemetry: events are kept in memory instead of being uploaded.
package com.instabug.library.analytics;

import com.instabug.library.analytics.model.Api;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsObserver {
	private static final AnalyticsObserver INSTANCE = new AnalyticsObserver();
	private final List<String> events = new ArrayList<>();

	public static AnalyticsObserver getInstance() {
		return INSTANCE;
	}

	/** Records the calling API method and its parameters. */
	public void catchApiUsage(Api.Parameter... parameters) {
		StringBuilder event = new StringBuilder("api:").append(new Throwable().getStackTrace()[1].getMethodName());
		for (Api.Parameter parameter : parameters) event.append(' ').append(parameter);
		events.add(event.toString());
	}

	public void catchUIClickingEvent(String viewId, String screen) {
		events.add("click:" + screen + "/" + viewId);
	}

	public List<String> getEvents() {
		return events;
	}
}
