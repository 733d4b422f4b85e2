/*
 * An activity that only runs the platform's default creation and sets no layout.
 */
package com.obdarex.loading;

import android.app.Activity;
import android.os.Bundle;

public class ParkingActivity extends Activity{

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	}
}
