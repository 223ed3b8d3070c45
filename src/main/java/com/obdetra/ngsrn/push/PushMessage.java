package com.obdetra.ngsrn.push;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The last clicked notification, kept until JavaScript fetches it with SystemTools.getPushMessage.
 */
public class PushMessage {

	public static PushMessage current;

	private final String title;
	private final String content;
	private final Map<String, String> extras;

	private PushMessage(String title, String content, Map<String, String> extras) {
		this.title = title;
		this.content = content;
		this.extras = extras;
	}

	/** Keeps the message as the current one, replacing any not yet fetched. */
	public static void setup(String title, String content, Map<String, String> extras) {
		current = new PushMessage(title, content, extras);
	}

	/** {"title": .., "content": .., "extras": {..}}; absent parts are left out. */
	public String toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("content", content);
			if (extras != null) {
				json.put("extras", new JSONObject(extras));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
