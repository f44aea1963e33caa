// Stands in for the SDK's reflection helper: the first declared method of that name, or null.
package com.instabug.library;

import java.lang.reflect.Method;

public class ReflectionUtils {
	public static Method getMethod(Class clazz, String name) {
		for (Method method : clazz.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				return method;
			}
		}
		return null;
	}
}
