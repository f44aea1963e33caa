/*
 * Round-trips message actions through JSON. fromJsonArray parses an array of JSON strings, and
 * toJsonArray turns the list back so that it parses to an equal list. A button with a url keeps
 * its type and url, while the link type maps to NOT_AVAILABLE with a null url.
 */
package com.instabug.library.messaging.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageActionTest {
	@Test
	public void actionsComeFromJsonAndGoBack() throws Exception {
		// Each element is a JSON object written as a string, not a nested JSONObject.
		JSONArray json = new JSONArray()
				.put("{\"type\":\"button\",\"title\":\"Open\",\"url\":\"http://127.0.0.1:8089/a\"}")
				.put("{\"type\":\"link\",\"title\":\"Later\"}");
		ArrayList actions = MessageAction.fromJsonArray(json);

		MessageAction open = (MessageAction) actions.get(0);
		assertEquals(ActionType.BUTTON, open.getType());
		assertEquals("http://127.0.0.1:8089/a", open.getUrl());
		MessageAction later = (MessageAction) actions.get(1);
		assertEquals(ActionType.NOT_AVAILABLE, later.getType());
		assertNull(later.getUrl());

		ArrayList back = MessageAction.fromJsonArray(MessageAction.toJsonArray(actions));
		assertEquals(actions, back);
		// Equal items must also hash alike.
		assertEquals(open.hashCode(), back.get(0).hashCode());
	}
}
