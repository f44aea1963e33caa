// Stands in for the SDK's disclaimer row model and the formatter of the disclaimer text.
package com.instabug.library.bugreporting.disclaimer;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Disclaimer implements Serializable {
	private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)]*)\\)");

	private String key;
	private String value;
	private boolean attachment;

	public Disclaimer setKey(String key) { this.key = key; return this; }
	public Disclaimer setValue(String value) { this.value = value; return this; }
	public Disclaimer setAttachment(boolean attachment) { this.attachment = attachment; return this; }
	public String getKey() { return key; }
	public String getValue() { return value; }
	public boolean isAttachment() { return attachment; }

	/**
	 * Turns each [label](link) into an HTML link; the #metadata link gets metadataLabel as its label
	 * when one is set.
	 */
	public static String format(String disclaimer, String metadataLabel) {
		Matcher m = LINK.matcher(disclaimer);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String label = "#metadata".equals(m.group(2)) && metadataLabel != null ? metadataLabel : m.group(1);
			m.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + m.group(2) + "\">" + label + "</a>"));
		}
		m.appendTail(out);
		return out.toString();
	}
}
