/*
 * Pins Tools.encryptPassword to fixed digests, and Tools.getAPICurrentDateTime to its layout under
 * three default time zones: one with a half-hour offset and one west of UTC. The default zone is
 * process-wide, so it is put back in finally, whatever the loop asserts.
 */
package com.velneria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** The requestid and requestdate that every request to the backend carries. */
public class ToolsTest {

	@Test
	public void requestIdIsTheLowercaseHexMd5OfTheKey() {
		// the member requests' key: sessionid + requestdate + the fixed suffix
		assertEquals("50dd685db3e21812137ac906aaa697f0",
				Tools.encryptPassword("seed-session-1" + "2014-01-0212:00:00+0800" + "SALT_PLACEHOLDER"));
		// leading zeros are kept, and the text is hashed as UTF-8
		assertEquals("0060e5f927882db9a0cd112a6d12f20b", Tools.encryptPassword("jk8ssl"));
		// é is two bytes in UTF-8 and one in Latin-1, so this digest shows which charset is used
		// for hashing.
		assertEquals("070e83957cc24cded6197158675b18c8", Tools.encryptPassword("caf\u00e9"));
	}

	@Test
	public void requestDateIsTheLocalTimeFollowedByItsOffset() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		String[][] zones = { { "Asia/Singapore", "+0800" }, { "Asia/Kolkata", "+0530" }, { "America/Bogota", "-0500" } };
		try {
			for (String[] zone : zones) {
				TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
				String date = Tools.getAPICurrentDateTime();
				// There is no separator between the day and the hour, and the offset is a sign
				// followed by four digits.
				assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d\\d\\d:\\d\\d:\\d\\d\\" + zone[1]));
				long when = new SimpleDateFormat("yyyy-MM-ddHH:mm:ssZ").parse(date).getTime();
				// Parsing the text back and comparing it with now, within 5 seconds, checks that
				// the offset is the zone's real one and not just well formed.
				assertTrue(date, Math.abs(new Date().getTime() - when) < 5000);
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
