// Stand-in for the Omniture analytics SDK (AppMeasurement library): track() logs the page view instead of sending it.
package com.omniture;

import android.app.Application;
import android.util.Log;

public class AppMeasurement extends AppMeasurementBase {
	public String account;
	public boolean ssl;
	public String channel;
	public String server;
	public String pageName;
	public String hier1;
	public String prop1;
	public String prop2;
	public String prop3;
	public String prop4;
	public String prop5;

	public AppMeasurement(Application app) {
	}

	public void track() {
		Log.i("AppMeasurement", "track " + account + " " + pageName + " hier1=" + hier1
				+ " props=" + prop1 + "," + prop2 + "," + prop3 + "," + prop4 + "," + prop5);
	}
}
