/*
 * Stand-in for the offer-wall SDK's session tracking: a session is open from createSession until
 * endSession.
 */
package com.w3i.offerwall.manager;

public class SessionManager {
	private static boolean sessionOpen;

	public static void createSession() {
		sessionOpen = true;
	}

	public static void endSession() {
		sessionOpen = false;
	}

	public static boolean isSessionOpen() {
		return sessionOpen;
	}
}
