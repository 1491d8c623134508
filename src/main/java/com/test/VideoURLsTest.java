package com.test;

import android.app.Activity;

/**
 * Screen that TestActivity's video button opens; it shows nothing of its own.
 */
public class VideoURLsTest extends Activity {
}
