/*
 * Activity that only passes onCreate through to SkyNetBaseUnityActivty.
 */
package com.norvitro;

import android.os.Bundle;

public class SkyNetPluginActivity extends SkyNetBaseUnityActivty {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
