// Stands in for the SDK's custom-text table: texts set here replace the bundled strings (see PlaceHolderUtils).
package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

public class InstabugCustomTextPlaceHolder {
	public enum Key {
		INVALID_COMMENT_MESSAGE, INVALID_EMAIL_MESSAGE, START_CHATS, REPORT_BUG, REPORT_FEEDBACK, INVOCATION_HEADER
	}

	private final Map<Key, String> texts = new EnumMap<>(Key.class);

	public void set(Key key, String text) {
		texts.put(key, text);
	}

	public String get(Key key) {
		return texts.get(key);
	}
}
