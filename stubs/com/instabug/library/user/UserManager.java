// Stands in for the SDK's user store (the reporter's email).
package com.instabug.library.user;

public class UserManager {
	private static String email;

	public static void setEmail(String userEmail) {
		email = userEmail;
	}

	public static String getEmail() {
		return email;
	}
}
