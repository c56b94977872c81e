/*
 * Sends page-view tags built from rows of ConstOmni.OMNI_TABLE through one analytics tracker
 * instance. getInstance creates the helper on its first call, so an Application passed on later
 * calls is ignored. track logs every tag but sends only when Const.ENABLED_OMMITURETAGGING[1] is
 * true.
 */
package com.velneria.valnedor.application;

import android.app.Application;
import android.util.Log;

import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.ConstOmni;
import com.omniture.AppMeasurement;
import com.omniture.AppMeasurementBase;

public class TrackingHelper extends AppMeasurementBase {
	private static TrackingHelper helper = null;
	private AppMeasurement tracker = null;

	private TrackingHelper(Application app) {
		tracker = new AppMeasurement(app);
		Log.i("Version", version);
	};

	public static TrackingHelper getInstance(Application app) {
		if (helper == null) {
			helper = new TrackingHelper(app);
		}
		return helper;
	}

	/**
	 * Columns 0 to 4 of row tag_id feed hier1, pageName, prop3, prop4 and prop5. A non-empty para
	 * is always appended to hier1 and pageName, but to prop5 only when it ends in ':' or '_':
	 * prop5 "search:" with para "x" becomes "search:x", while "home" stays "home".
	 */
	public void track(int tag_id, String para) {
		String prop5 = ConstOmni.OMNI_TABLE[tag_id][4];
		if (para != null
				&& !para.equals("")
				&& (prop5.charAt(prop5.length() - 1) == ':' || prop5
						.charAt(prop5.length() - 1) == '_')) {
			prop5 += para;
		}

		AppLog.log("----------------------- OMNI TAGGING -----------------------");
		AppLog.log("enable log: " + Const.ENABLED_OMMITURETAGGING[1]);
		AppLog.log("hier1     : "
				+ ConstOmni.OMNI_TABLE[tag_id][0]
				+ ((para != null && !para.equals("")) ? para : ""));
		AppLog.log("pageName  : "
				+ ConstOmni.OMNI_TABLE[tag_id][1]
				+ ((para != null && !para.equals("")) ? para : ""));
		AppLog.log("prop3     : " + ConstOmni.OMNI_TABLE[tag_id][2]);
		AppLog.log("prop4     : " + ConstOmni.OMNI_TABLE[tag_id][3]);

		AppLog.log("prop5     : " + prop5);
		AppLog.log("----------------------- ------------ -----------------------");

		if (Const.ENABLED_OMMITURETAGGING[1]) {
			// Every field is assigned again on each call, so nothing from an earlier tag carries
			// over.
			tracker.account = "YOUR_REPORT_SUITE_ID";
			tracker.ssl = true;
			tracker.channel = null;
			tracker.server = "Android app";
			tracker.prop1 = "sg";
			tracker.prop2 = "8days";

			tracker.hier1 = ConstOmni.OMNI_TABLE[tag_id][0] + ((para != null && !para.equals("")) ? para : "");
			tracker.pageName = ConstOmni.OMNI_TABLE[tag_id][1] + ((para != null && !para.equals("")) ? para : "");
			tracker.prop3 = ConstOmni.OMNI_TABLE[tag_id][2];
			tracker.prop4 = ConstOmni.OMNI_TABLE[tag_id][3];
			tracker.prop5 = prop5;
			tracker.track();
		}
	}
}
