// Stands in for the SDK's cache contract: a model that writes and reads itself as JSON.
package com.instabug.library.internal.storage.cache;

import org.json.JSONException;

public interface Cacheable {
	String toJson() throws JSONException;

	void fromJson(String json) throws JSONException;
}
