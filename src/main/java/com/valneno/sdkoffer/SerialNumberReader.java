package com.valneno.sdkoffer;

import android.os.Build;

/**
 * The hardware serial, used as the device id when the phone has no IMEI.
 */
public class SerialNumberReader {
	public String getSerial() {
		// The field is read at call time, and no permission is checked here.
		return Build.SERIAL;
	}
}
