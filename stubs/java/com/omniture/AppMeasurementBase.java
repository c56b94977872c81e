// Stand-in for the Omniture analytics SDK (AppMeasurement library): the base of the tracker.
package com.omniture;

public class AppMeasurementBase {
	public String version = "stand-in";
}
