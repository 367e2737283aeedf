/*
 * Shows a short confirmation toast when launched, then finishes at once without displaying any
 * layout.
 */
package com.bravavik.scankey;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class BindUSB extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "Device Bundled!", Toast.LENGTH_SHORT).show();
		this.finish();
	}
    

}
