// Stands in for the SDK's model of an extra field the report screen asks for.
package com.instabug.library.bugreporting.model;

public class ExtraReportField {
	private final String name;
	private final boolean required;

	public ExtraReportField(String name, boolean required) {
		this.name = name;
		this.required = required;
	}

	public String getName() { return name; }
	public boolean isRequired() { return required; }
}
