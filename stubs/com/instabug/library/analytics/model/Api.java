// Stands in for the SDK's telemetry model of an API call.
package com.instabug.library.analytics.model;

public class Api {
	public static class Parameter {
		private String name;
		private Class type;

		public Parameter setName(String name) {
			this.name = name;
			return this;
		}

		public Parameter setType(Class type) {
			this.type = type;
			return this;
		}

		@Override
		public String toString() {
			return name + ":" + (type == null ? null : type.getSimpleName());
		}
	}
}
