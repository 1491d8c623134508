/*
 * Checks W3iPublisher's constructors: which inputs they refuse, how null names are stored, and
 * when a session opens.
 */
package com.w3i.offerwall;

import static org.junit.Assert.*;

import android.content.Context;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class W3iPublisherTest {

	@Test
	public void refusesBadInputsAndBlanksNullNames() {
		Context c = RuntimeEnvironment.getApplication();
		// Inputs with only an app id and a package name are accepted but open no session, and the
		// missing names are stored as "".
		ApplicationInputs in = new ApplicationInputs();
		in.setAppId(3);
		in.setPackageName("p");
		new W3iPublisher(c, in);
		assertEquals("", PublisherSharedDataManager.getApplicationName());
		assertEquals("", PublisherSharedDataManager.getPublisherUserId());
		assertFalse(SessionManager.isSessionOpen());
		// A null publisher user id is stored as "".
		new W3iPublisher(c, 1, "n", "q", null);
		assertTrue(SessionManager.isSessionOpen());
		assertEquals("", PublisherSharedDataManager.getPublisherUserId());
		// App id 0, a blank or null package name, a null context or null inputs each throw
		// IllegalArgumentException.
		Runnable[] refused = {
			() -> new W3iPublisher(c, 0, "x", "x", "x"),
			() -> new W3iPublisher(c, 5, "x", " ", "x"),
			() -> new W3iPublisher(c, 5, "x", null, "x"),
			() -> new W3iPublisher(null, 5, "x", "x", "x"),
			() -> new W3iPublisher(c, null) };
		for (Runnable r : refused)
			assertThrows(IllegalArgumentException.class, r::run);
		// The refused calls leave the values stored by the last accepted one.
		assertEquals(1, PublisherSharedDataManager.getAppId());
		assertEquals("n", PublisherSharedDataManager.getApplicationName());
		assertEquals("q", PublisherSharedDataManager.getPackageName());
	}
}
