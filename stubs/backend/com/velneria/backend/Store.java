// Backend stand-in (stubs/backend): the in-memory data, loaded from seed.json, and the answer to each request the app sends.
package com.velneria.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Store {

	/** one request's fields; a repeated field keeps every value */
	static class Req {
		final Map<String, List<String>> fields = new HashMap<String, List<String>>();
		byte[] file;

		void add(String k, String v) {
			fields.computeIfAbsent(k, x -> new ArrayList<String>()).add(v);
		}

		boolean has(String k) {
			return fields.containsKey(k);
		}

		String text(String k) {
			List<String> v = fields.get(k);
			return v == null ? "" : v.get(0);
		}

		List<String> all(String k) {
			return fields.containsKey(k) ? fields.get(k) : new ArrayList<String>();
		}

		long number(String k, long d) {
			try {
				return Long.parseLong(text(k).trim());
			} catch (NumberFormatException e) {
				return d;
			}
		}

		double decimal(String k) {
			try {
				return Double.parseDouble(text(k).trim());
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}
	}

	interface Shape {
		JSONObject of(JSONObject o) throws Exception;
	}

	static final int PAGE = 3;
	static final String[] SETTINGS = { "new8dayssays_status", "newpublicdeal_status", "newjfmdeal_status", "followme_status",
			"sendmegift_status", "likeorcommentmypost_status", "commentafterme_status" };
	static final String[] PROFILE = { "username", "displayimage", "firstname", "lastname", "bios", "dob", "country", "occupation",
			"gender", "mobileno" };

	final String base;
	final JSONObject db;
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	long seq = 1000;

	Store(String base, String seed) throws Exception {
		this.base = base;
		db = new JSONObject(seed);
		for (Iterator<String> t = db.keys(); t.hasNext();) {
			String table = t.next();
			hold(db.get(table), table, "");
		}
		for (JSONObject e : rows("eateries", e -> true)) files.put("eatery/map" + e.getLong("id") + ".png", Backend.picture("eatery", "map"));
	}

	/** the seed's pictures, each under the image folders that the app asks for it in */
	private void hold(Object o, String table, String key) throws Exception {
		if (o instanceof JSONObject) {
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
				String next = k.next();
				hold(((JSONObject) o).get(next), table, next);
			}
		} else if (o instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) o).length(); i++) hold(((JSONArray) o).get(i), table, key);
		} else if (o instanceof String && !((String) o).isEmpty()) {
			String kinds = key.equals("image_url") ? "eatery celeb" : key.equals("displayimage") || key.equals("thumb") ? "profile"
					: key.equals("thumbnail") || key.equals("images") ? "eatery" : !key.equals("image") ? ""
					: table.equals("activities") ? "activity" : table.equals("deals") ? "deal" : "eatery";
			for (String kind : kinds.split(" ")) {
				if (!kind.isEmpty()) files.put(kind + "/" + o, Backend.picture(kind, (String) o));
			}
		}
	}

	// ---- data access

	JSONArray table(String name) {
		return db.optJSONArray(name);
	}

	List<JSONObject> rows(String name, Predicate<JSONObject> f) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray a = table(name);
		for (int i = 0; i < a.length(); i++) {
			if (f.test(a.optJSONObject(i))) r.add(a.optJSONObject(i));
		}
		return r;
	}

	JSONObject find(String name, String key, long id) {
		List<JSONObject> r = rows(name, o -> o.optLong(key) == id);
		return r.isEmpty() ? null : r.get(0);
	}

	void drop(String name, Predicate<JSONObject> f) {
		JSONArray a = table(name);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (f.test(a.optJSONObject(i))) a.remove(i);
		}
	}

	/** the other ends of the pairs [x,y] of a pair list whose end at index "at" is v */
	List<Long> ends(String name, int at, long v) {
		List<Long> r = new ArrayList<Long>();
		JSONArray a = table(name);
		for (int i = 0; i < a.length(); i++) {
			if (a.optJSONArray(i).optLong(at) == v) r.add(a.optJSONArray(i).optLong(1 - at));
		}
		return r;
	}

	boolean pair(String name, long x, long y) {
		return ends(name, 0, x).contains(y);
	}

	void pair(String name, long x, long y, boolean on) {
		JSONArray a = table(name);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (a.optJSONArray(i).optLong(0) == x && a.optJSONArray(i).optLong(1) == y) a.remove(i);
		}
		if (on) a.put(new JSONArray().put(x).put(y));
	}

	JSONObject member(long id) {
		return find("members", "member_id", id);
	}

	JSONObject memberBy(String key, String v) {
		List<JSONObject> r = rows("members", m -> !v.isEmpty() && m.optString(key).equalsIgnoreCase(v));
		return r.isEmpty() ? null : r.get(0);
	}

	JSONObject eatery(long id) {
		return find("eateries", "id", id);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static Set<Integer> ids(String csv) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (String s : csv.split(",")) {
			try {
				r.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return r;
	}

	static boolean any(JSONArray a, Set<Integer> wanted) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (wanted.contains(a.optInt(i))) return true;
		}
		return wanted.isEmpty();
	}

	static JSONArray json(Iterable<?> values) {
		JSONArray r = new JSONArray();
		for (Object v : values) r.put(v);
		return r;
	}

	static JSONArray arr(JSONObject o, String k) {
		JSONArray a = o.optJSONArray(k);
		return a == null ? new JSONArray() : a;
	}

	static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws Exception {
		for (String k : keys) to.put(k, from.optString(k));
		return to;
	}

	static void newestFirst(List<JSONObject> rows, String key) {
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString(key)).reversed());
	}

	static double distance(JSONObject e, double lat, double lon) {
		double la = Double.parseDouble(e.optString("latitude", "0")), lo = Double.parseDouble(e.optString("longitude", "0"));
		double dx = (lo - lon) * Math.cos(Math.toRadians((la + lat) / 2)), dy = la - lat;
		return Math.sqrt(dx * dx + dy * dy);
	}

	String save(String kind, byte[] data) {
		boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
		String name = kind.charAt(0) + "" + (seq++) + (jpeg ? ".jpg" : ".png");
		files.put(kind + "/" + name, data);
		return name;
	}

	// ---- replies and shapes

	static JSONObject ok(String desc) throws Exception {
		return new JSONObject().put("status", 0).put("statusdesc", desc).put("created_date", now());
	}

	static JSONObject err(int status, String desc) throws Exception {
		return new JSONObject().put("status", status).put("statusdesc", desc).put("created_date", now()).put("loadmore", false);
	}

	/** puts one page of rows (already past the cursor) under key, with loadmore */
	static JSONObject paged(JSONObject r, String key, List<JSONObject> rows, Shape shape) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < rows.size() && i < PAGE; i++) items.put(shape.of(rows.get(i)));
		return r.put(key, items).put("loadmore", rows.size() > PAGE);
	}

	/** rows after an id cursor in list order; a cursor of 0 or less is the first page */
	static List<JSONObject> after(List<JSONObject> rows, String key, long cursor, boolean ascending) {
		if (cursor > 0) rows.removeIf(o -> ascending ? o.optLong(key) <= cursor : o.optLong(key) >= cursor);
		return rows;
	}

	static JSONArray all(List<JSONObject> rows, Shape shape) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject o : rows) r.put(shape.of(o));
		return r;
	}

	JSONObject user(JSONObject m) throws Exception {
		long id = m.getLong("member_id");
		return copy(m, new JSONObject(), "username", "displayimage", "gender").put("member_id", id)
				.put("myfollowers", ends("follows", 1, id).size()).put("myfollowings", ends("follows", 0, id).size());
	}

	JSONObject profile(JSONObject m) throws Exception {
		long id = m.getLong("member_id");
		return copy(m, ok(""), PROFILE).put("8daysscore", m.optInt("8daysscore")).put("following", ends("follows", 0, id).size())
				.put("followers", ends("follows", 1, id).size()).put("myreviews", activities(id, 0)).put("mycheckins", activities(id, 2));
	}

	int activities(long member, int type) throws Exception {
		return rows("activities", o -> o.optLong("member_id") == member && o.optInt("activitytype") == type).size();
	}

	String session(long member) throws Exception {
		String sid = "sess" + member + "-" + (seq++);
		table("sessions").put(new JSONObject().put("sessionid", sid).put("member_id", member));
		return sid;
	}

	JSONObject login(JSONObject m, String desc) throws Exception {
		long id = m.getLong("member_id");
		return ok(desc).put("sessionid", session(id)).put("member_id", id).put("username", m.optString("username"))
				.put("displayimage", m.optString("displayimage")).put("membertype", m.optInt("membertype")).put("optin", m.optInt("optin", 2))
				.put("mydeals", publicDeals().size()).put("myjfmdeals", coupons(id).size()).put("myfaveslist", json(ends("faves", 0, id)))
				.put("mybucketslist", json(ends("buckets", 0, id))).put("myfollowinglist", json(ends("follows", 0, id)));
	}

	JSONObject eateryRow(JSONObject e) throws Exception {
		long id = e.getLong("id");
		return copy(e, new JSONObject(), "eatery_name", "address", "latitude", "longitude", "thumbnail", "video_id").put("id", id)
				.put("price_id", e.optInt("price_id")).put("is8dayspick", e.optBoolean("is8dayspick"))
				.put("isnewnnoted", e.optBoolean("isnewnnoted")).put("isreview", e.optBoolean("isreview"))
				.put("recommendations", rows("activities", o -> o.optLong("eatery_id") == id && o.optInt("activitytype") == 0
						&& o.optInt("isrecommended") == 1).size())
				.put("foodtypes", arr(e, "foodtypes")).put("celebs", arr(e, "celebs"));
	}

	JSONObject feedRow(JSONObject e) throws Exception {
		return copy(e, new JSONObject(), "eatery_name", "eatery_desc", "address", "latitude", "longitude", "image", "eatery_desc_date",
				"website", "video_id").put("id", e.getLong("id")).put("price_id", e.optInt("price_id"))
				.put("is8dayspick", e.optBoolean("is8dayspick"));
	}

	JSONObject saysRow(JSONObject s, long viewer) throws Exception {
		long id = s.getLong("says_id");
		return feedRow(eatery(s.getLong("eatery_id"))).put("eatery_desc", s.optString("says_text"))
				.put("eatery_desc_date", s.optString("says_date")).put("image", s.optString("image"))
				.put("video_id", s.optString("video_id")).put("says_id", id).put("showflag", s.optBoolean("showflag"))
				.put("likecounter", ends("sayslikes", 0, id).size()).put("liked", pair("sayslikes", id, viewer))
				.put("commentcounter", rows("sayscomments", o -> o.optLong("says_id") == id).size());
	}

	JSONObject activityRow(JSONObject a, long viewer) throws Exception {
		long id = a.getLong("activity_id");
		JSONObject e = eatery(a.getLong("eatery_id")), m = member(a.getLong("member_id"));
		JSONArray friends = new JSONArray();
		for (int i = 0; i < arr(a, "friends").length(); i++) {
			String f = arr(a, "friends").getString(i);
			JSONObject fm = memberBy("facebookid", f);
			friends.put(fm != null ? fm.optString("username") : f);
		}
		return copy(m == null ? new JSONObject() : m, new JSONObject(), "username", "displayimage", "gender")
				.put("activity_id", id).put("eatery_id", a.getLong("eatery_id"))
				.put("eatery_name", e == null ? "" : e.optString("eatery_name")).put("member_id", a.getLong("member_id"))
				.put("message", a.optString("message")).put("crowdmeter", a.optInt("crowdmeter", -1))
				.put("isrecommended", a.optInt("isrecommended")).put("activitytype", a.optInt("activitytype"))
				.put("date", a.optString("date")).put("image", a.optString("image")).put("friends", friends)
				.put("likecounter", ends("activitylikes", 0, id).size()).put("liked", pair("activitylikes", id, viewer))
				.put("commentcounter", rows("activitycomments", o -> o.optLong("activity_id") == id).size());
	}

	JSONObject reviewRow(JSONObject a) throws Exception {
		return activityRow(a, 0).put("isrecommended", a.optInt("isrecommended") == 1);
	}

	JSONObject commentRow(JSONObject c) throws Exception {
		JSONObject m = member(c.getLong("member_id"));
		return copy(m == null ? new JSONObject() : m, new JSONObject(), "username", "displayimage", "gender")
				.put("comment_id", c.getLong("comment_id")).put("member_id", c.getLong("member_id"))
				.put("usercomment", c.optString("usercomment")).put("usercomment_date", c.optString("usercomment_date"));
	}

	JSONObject notificationRow(JSONObject n) throws Exception {
		String thumb = n.optString("thumb");
		return copy(n, new JSONObject(), "actionid", "message", "datecreated").put("notif_id", n.getLong("notif_id"))
				.put("notiftype", n.optInt("eventtype")).put("eventtype", n.optInt("eventtype")).put("actiontype", n.optInt("actiontype"))
				.put("member_id", n.optInt("from")).put("readflag", n.optBoolean("readflag"))
				.put("thumbnail", thumb.isEmpty() ? "" : base + "images/profile/" + thumb);
	}

	static JSONObject settings(JSONObject m) {
		return m.optJSONObject("settings") == null ? new JSONObject() : m.optJSONObject("settings");
	}

	/** a notification to "to" from "from", unless the member turned that kind off */
	void notify(long to, long from, String setting, int eventtype, int actiontype, long actionid, String message) throws Exception {
		JSONObject m = member(to), f = member(from);
		if (to == from || m == null || f == null || !settings(m).optBoolean(setting, true)) return;
		table("notifications").put(new JSONObject().put("notif_id", seq++).put("member_id", to).put("from", from).put("eventtype", eventtype)
				.put("actiontype", actiontype).put("actionid", "" + actionid).put("message", "<b>" + f.optString("username") + "</b> " + message)
				.put("thumb", f.optString("displayimage")).put("readflag", false).put("datecreated", now()));
	}

	// ---- deals

	JSONObject deal(long id) {
		return find("deals", "deal_id", id);
	}

	boolean valid(JSONObject d) {
		return d != null && d.optString("deal_expiry").compareTo(today()) >= 0;
	}

	List<JSONObject> publicDeals() throws Exception {
		return rows("deals", d -> d.optInt("deal_type") == 0 && valid(d));
	}

	List<JSONObject> coupons(long member) throws Exception {
		List<JSONObject> r = rows("coupons", c -> c.optLong("member_id") == member && valid(deal(c.optLong("deal_id"))));
		r.sort(Comparator.comparingLong((JSONObject c) -> -c.optLong("coupon_id")));
		return r;
	}

	JSONObject redemption(long deal, long member) throws Exception {
		List<JSONObject> r = rows("redemptions", o -> o.optLong("deal_id") == deal && o.optLong("member_id") == member);
		return r.isEmpty() ? null : r.get(0);
	}

	boolean fullyRedeemed(JSONObject d) throws Exception {
		long id = d.getLong("deal_id");
		int used = rows("redemptions", o -> o.optLong("deal_id") == id).size()
				+ rows("coupons", o -> o.optLong("deal_id") == id && !o.optString("dateredeemed").isEmpty()).size();
		return d.optInt("quota") > 0 && used >= d.optInt("quota");
	}

	/** a deal as a member sees it: through one of the member's coupons (c) or as a public deal */
	JSONObject dealRow(JSONObject d, JSONObject c, long member) throws Exception {
		JSONObject e = eatery(d.optLong("eatery_id")), r = redemption(d.getLong("deal_id"), member);
		return copy(d, new JSONObject(), "deal_name", "deal_desc", "deal_tnc", "deal_expiry", "image").put("deal_id", d.getLong("deal_id"))
				.put("deal_type", c != null ? 1 : d.optInt("deal_type")).put("eatery_name", e == null ? "" : e.optString("eatery_name"))
				.put("isnew", (c != null ? c : d).optBoolean("isnew")).put("fullyredeemed", fullyRedeemed(d))
				.put("dateredeemed", c != null ? c.optString("dateredeemed") : r == null ? "" : r.optString("dateredeemed"))
				.put("giftcoupontype", d.optInt("giftcoupontype")).put("sharelimit", d.optInt("sharelimit"))
				.put("coupon_id", c == null ? 0 : c.getLong("coupon_id")).put("islocked", c != null && c.optBoolean("islocked"));
	}

	/** deals (or coupons) of a member, filtered by the request's partner/foodtype/location and nearest first when it has lon/lat */
	JSONArray dealRows(boolean coupons, long member, Req q) throws Exception {
		List<JSONObject> list = coupons ? coupons(member) : publicDeals();
		Set<Integer> partner = ids(q.text("partner")), foodtype = ids(q.text("foodtype")), location = ids(q.text("location"));
		double lat = q.decimal("latitude"), lon = q.decimal("longitude");
		List<JSONObject> out = new ArrayList<JSONObject>();
		Map<JSONObject, Double> far = new HashMap<JSONObject, Double>();
		for (JSONObject o : list) {
			JSONObject d = coupons ? deal(o.getLong("deal_id")) : o, e = eatery(d.optLong("eatery_id"));
			if ((!partner.isEmpty() && !partner.contains(d.optInt("partner_id"))) || e == null
					|| (!location.isEmpty() && !location.contains(e.optInt("location_id"))) || !any(arr(e, "foodtypes"), foodtype)) continue;
			JSONObject row = dealRow(d, coupons ? o : null, member);
			far.put(row, Double.isNaN(lat) || Double.isNaN(lon) ? 0 : distance(e, lat, lon));
			out.add(row);
		}
		out.sort(Comparator.comparing(far::get));
		return json(out);
	}

	/** gives each friend a coupon of the deal and tells them */
	void gift(JSONObject d, long from, List<Long> friends) throws Exception {
		for (long f : friends) {
			long id = seq++;
			table("coupons").put(new JSONObject().put("coupon_id", id).put("deal_id", d.getLong("deal_id")).put("member_id", f)
					.put("islocked", d.optInt("giftcoupontype") == 1).put("dateredeemed", "").put("isnew", true).put("gifted_by", from));
			notify(f, from, "sendmegift_status", 1, 1, id, "sent you a deal: " + d.optString("deal_name"));
		}
	}

	/** the friends' member ids, or null when one is not another member */
	List<Long> friends(Req q, long me) throws Exception {
		List<Long> r = new ArrayList<Long>();
		for (int id : ids(q.text("friends"))) {
			if (id == me || member(id) == null) return null;
			if (!r.contains((long) id)) r.add((long) id);
		}
		return r;
	}

	// ---- the requests

	static final Set<String> MEMBER = Set.of("myprofile", "updatemyprofile", "mysettings", "updatesettings", "followaction",
			"searchusers", "8dayssaysliked", "activityliked", "post8dayssayscomment", "postactivitycomment", "8dayssays_deletecomment",
			"activity_deletecomment", "postreview", "postcheckin", "deletereview", "tell8days", "myfavoritelist", "mybucketlist",
			"myfavoriteaction", "mybucketaction", "deletebucketlist", "myactivity", "myfollowingactivity", "mynotification",
			"readnotification", "publicdeal", "justformedeal", "filterdeal", "dealdetail", "redeemdeal", "unlockdeal", "sharedeal");

	/** the reply to a request on path, or null when no such request exists */
	JSONObject answer(String path, Req q) throws Exception {
		JSONObject lists = db.getJSONObject("lists");
		switch (path) {
		case "version_list":
			return ok("").put("emo_state", lists.getJSONObject("mood").getString("modifieddate"))
					.put("price_guide", lists.getJSONObject("price").getString("modifieddate"))
					.put("location", lists.getJSONObject("location").getString("modifieddate"))
					.put("celeb", lists.getJSONObject("celeb").getString("modifieddate"))
					.put("food_type", lists.getJSONObject("foodtype").getString("modifieddate"))
					.put("searchkeyword", lists.getJSONObject("searchkeyword").getString("modifieddate"))
					.put("partner", lists.getJSONObject("partner").getString("modifieddate"));
		case "location_list":
		case "partner_list":
		case "foodtype_list":
		case "celeb_list":
		case "searchkeyword_list":
		case "8daysstatus_list":
			return list(lists, path.substring(0, path.length() - 5));
		case "emostate_list":
			return list(lists, "mood");
		case "priceguide_list":
			return list(lists, "price");
		case "appversion": {
			JSONObject v = db.getJSONObject("appversion");
			boolean latest = v.getString("version").equals(q.text("version"));
			return ok("").put("version", v.getString("version")).put("message", latest ? "" : v.optString("message"))
					.put("forceupgrade", !latest && v.optBoolean("forceupgrade"));
		}
		case "login": {
			JSONObject m = memberBy("emailaddress", q.text("emailaddress"));
			if (m == null || m.optString("password").isEmpty() || !m.optString("password").equals(q.text("password")))
				return err(1, "The email or password is incorrect.");
			return login(m, "");
		}
		case "fblogin": {
			JSONObject m = memberBy("facebookid", q.text("facebookid"));
			return m == null ? err(100, "This Facebook account is not registered.") : login(m, "");
		}
		case "register_v2":
			return register(q);
		case "registeroptional": {
			JSONObject m = memberBy("emailaddress", q.text("emailaddress"));
			if (m == null) return err(1, "No member has this email address.");
			Set<Integer> price = ids(q.text("price"));
			m.put("favfoodtypelist", json(ids(q.text("foodtype")))).put("favlocationlist", json(ids(q.text("location"))))
					.put("favprice", price.isEmpty() ? -1 : price.iterator().next());
			return ok("");
		}
		case "forgotpassword": {
			JSONObject m = memberBy("emailaddress", q.text("emailaddress"));
			if (m == null) return err(1, "No member has this email address.");
			if (m.optInt("membertype") != 0) return err(1, "This account logs in with Facebook.");
			m.put("passwordreset", now());
			return ok("A link to reset your password has been sent to " + m.getString("emailaddress") + ".");
		}
		case "optin": {
			JSONObject m = memberBy("emailaddress", q.text("emailaddress"));
			if (m == null) return err(1, "No member has this email address.");
			m.put("optin", q.number("optin", 0) == 1 ? 1 : 0);
			return ok("");
		}
		case "registerdevice": {
			if (q.text("regid").isEmpty()) return err(1, "No device id.");
			JSONObject me = me(q);
			drop("devices", o -> o.optString("regid").equals(q.text("regid")));
			table("devices").put(new JSONObject().put("regid", q.text("regid")).put("member_id", me == null ? 0 : me.getLong("member_id"))
					.put("deviceid", q.text("deviceid")).put("date", now()));
			return ok("");
		}
		}
		JSONObject content = content(path, q);
		if (content != null) return content;
		if (!MEMBER.contains(path)) return null;
		JSONObject me = me(q);
		if (me == null) return err(3, "Your session has expired. Please log in again.");
		return member(path, q, me, me.getLong("member_id"));
	}

	static JSONObject list(JSONObject lists, String name) throws Exception {
		JSONObject l = lists.getJSONObject(name);
		return ok("").put("modifieddate", l.optString("modifieddate")).put("items", l.getJSONArray("items"));
	}

	/** the member of the request's session, or null when the session is unknown or not that member's */
	JSONObject me(Req q) throws Exception {
		List<JSONObject> s = rows("sessions", o -> o.optString("sessionid").equals(q.text("sessionid")));
		if (s.isEmpty() || (q.has("member_id") && q.number("member_id", 0) != s.get(0).getLong("member_id"))) return null;
		return member(s.get(0).getLong("member_id"));
	}

	boolean taken(String key, String value, long except) throws Exception {
		JSONObject m = memberBy(key, value);
		return m != null && m.getLong("member_id") != except;
	}

	JSONObject register(Req q) throws Exception {
		String username = q.text("username").trim(), email = q.text("emailaddress").trim(), fb = q.text("facebookid");
		int type = (int) q.number("membertype", 0);
		if (username.isEmpty() || taken("username", username, 0))
			return err(1, "This username is already taken.").put("errorfield", "username");
		if ((type == 0 && email.isEmpty()) || taken("emailaddress", email, 0))
			return err(1, "This email address is already registered.").put("errorfield", "email");
		if (type == 0 ? q.text("password").isEmpty() : fb.isEmpty() || taken("facebookid", fb, 0))
			return err(1, type == 0 ? "Please enter a password." : "This Facebook account is already registered.");
		long id = table("members").length() + 1;
		while (member(id) != null) id++;
		JSONObject m = new JSONObject().put("member_id", id).put("emailaddress", email).put("username", username)
				.put("password", type == 0 ? q.text("password") : "").put("facebookid", type == 1 ? fb : "").put("membertype", type)
				.put("firstname", q.text("firstname")).put("lastname", q.text("lastname")).put("auth", q.text("auth")).put("optin", 2)
				.put("favprice", -1).put("8daysscore", 0).put("displayimage", q.file == null ? "" : save("profile", q.file));
		table("members").put(m);
		String desc = "Thank you for signing up, " + username + ".";
		return type == 1 ? login(m, desc) : ok(desc);
	}

	JSONObject content(String path, Req q) throws Exception {
		long viewer = q.number("member_id", 0);
		switch (path) {
		case "8daysfeed": {
			List<JSONObject> says = rows("says", o -> true), reviews = rows("eateries", o -> o.optBoolean("isreview")),
					noted = rows("eateries", o -> o.optBoolean("isnewnnoted"));
			newestFirst(says, "says_date");
			newestFirst(reviews, "eatery_desc_date");
			newestFirst(noted, "eatery_desc_date");
			JSONArray images = new JSONArray();
			for (int i = 0; i < noted.size() && i < 8; i++) images.put(new JSONObject().put("image", noted.get(i).optString("image")));
			return ok("").put("unopennotif", rows("notifications", o -> o.optLong("member_id") == viewer && !o.optBoolean("readflag")).size())
					.put("8dayssays", all(says.subList(0, Math.min(10, says.size())), s -> saysRow(s, viewer)))
					.put("8daysreviews", all(reviews.subList(0, Math.min(10, reviews.size())), this::feedRow)).put("newnnoted", images)
					.put("celebs", all(rows("eateries", o -> arr(o, "celebs").length() > 0), this::eateryRow));
		}
		case "8dayssays": {
			List<JSONObject> says = rows("says", o -> true);
			newestFirst(says, "says_date");
			return ok("").put("items", all(says, s -> saysRow(s, viewer)));
		}
		case "8daysreviews":
		case "newnnoted": {
			List<JSONObject> r = rows("eateries", o -> o.optBoolean(path.equals("newnnoted") ? "isnewnnoted" : "isreview"));
			newestFirst(r, "eatery_desc_date");
			int from = (int) Math.min(r.size(), Math.max(0, (q.number("pageno", 1) - 1) * PAGE));
			return paged(ok(""), "items", r.subList(from, r.size()), this::feedRow);
		}
		case "celebfaves":
			return ok("").put("items", all(rows("eateries", o -> arr(o, "celebs").length() > 0), this::eateryRow));
		case "explore": {
			int by = (int) q.number("searchby", 0), id = (int) q.number("searchby_id", 0);
			return ok("").put("items", all(rows("eateries", e -> by == 0 ? e.optInt("location_id") == id : by == 1
					? any(arr(e, "foodtypes"), Set.of(id)) : by == 2 ? e.optInt("price_id") == id : any(arr(e, "moods"), Set.of(id))), this::eateryRow));
		}
		case "explore_nearby": {
			double lat = q.decimal("latitude"), lon = q.decimal("longitude");
			List<JSONObject> r = rows("eateries", o -> true);
			if (!Double.isNaN(lat) && !Double.isNaN(lon)) r.sort(Comparator.comparingDouble(e -> distance(e, lat, lon)));
			return ok("").put("items", all(r.subList(0, Math.min(20, r.size())), this::eateryRow));
		}
		case "explore_8dayspick":
			return ok("").put("items", all(rows("eateries", o -> o.optBoolean("is8dayspick")), this::eateryRow));
		case "filter_list": {
			List<JSONObject> r = filter(q);
			JSONObject keywords = db.getJSONObject("lists").getJSONObject("searchkeyword");
			JSONArray items = keywords.getJSONArray("items");
			String k = q.text("keyword").trim().toLowerCase();
			for (int i = 0; i < items.length(); i++) {
				if (items.getString(i).equals(k)) k = "";
			}
			// a typed keyword that finds eateries joins the search suggestions, which then carry a new date
			if (!k.isEmpty() && !r.isEmpty() && !q.text("fromlist").equals("true")) keywords.put("modifieddate", now()).put("items", items.put(k));
			return ok("").put("items", all(r, this::eateryRow));
		}
		case "eaterydetail": {
			JSONObject e = eatery(q.number("eatery_id", 0));
			if (e == null) return err(1, "No such eatery.");
			long id = e.getLong("id");
			JSONArray images = e.optJSONArray("images"), videos = new JSONArray();
			if (images == null) images = new JSONArray().put(e.optString("thumbnail"));
			for (int i = 0; i < images.length(); i++) videos.put(arr(e, "videos").optString(i, ""));
			List<JSONObject> acts = rows("activities", o -> o.optLong("eatery_id") == id), reviews = rows("activities",
					o -> o.optLong("eatery_id") == id && o.optInt("activitytype") == 0);
			newestFirst(acts, "date");
			newestFirst(reviews, "date");
			JSONObject item = copy(e, eateryRow(e), "website", "tel", "mrt", "openinghours", "lastorder", "crowdmeter_date", "review_text",
					"review_date", "todayopeninghours").put("location_id", e.optInt("location_id"))
					.put("freewifi_id", e.optInt("freewifi_id")).put("petfriendly_id", e.optInt("petfriendly_id"))
					.put("crowdmeter", e.optInt("crowdmeter", -1)).put("mapurl", base + "images/eatery/map" + id + ".png")
					.put("images", images).put("videos", videos).put("reviews", all(reviews, this::reviewRow))
					.put("activities", all(acts.subList(0, Math.min(PAGE, acts.size())), a -> activityRow(a, viewer)));
			return ok("").put("item", item);
		}
		case "eateryreview": {
			long id = q.number("eatery_id", 0);
			List<JSONObject> r = rows("activities", o -> o.optLong("eatery_id") == id && o.optInt("activitytype") == 0);
			newestFirst(r, "date");
			return ok("").put("reviews", all(r, this::reviewRow));
		}
		case "eateryactivity":
		case "useractivity": {
			boolean user = path.equals("useractivity");
			long id = q.number(user ? "member_id" : "eatery_id", 0), me = user ? q.number("mymember_id", 0) : viewer;
			List<JSONObject> r = rows("activities", o -> o.optLong(user ? "member_id" : "eatery_id") == id);
			r.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("activity_id")));
			return paged(ok(""), "items", after(r, "activity_id", q.number("activity_id", 0), false), a -> activityRow(a, me));
		}
		case "userprofile": {
			JSONObject m = member(viewer);
			return m == null ? err(1, "No such member.") : profile(m).put("myfaves", ends("faves", 0, viewer).size());
		}
		case "userfollowerlist":
		case "userfollowinglist":
			return ok("").put("items", all(members(ends("follows", path.equals("userfollowerlist") ? 1 : 0, viewer)), this::user));
		case "userfollowingnfollowerlist": {
			Set<Long> ids = new LinkedHashSet<Long>(ends("follows", 0, viewer));
			ids.addAll(ends("follows", 1, viewer));
			List<JSONObject> r = members(ids);
			r.sort(Comparator.comparing((JSONObject o) -> o.optString("username").toLowerCase()));
			String cursor = q.text("username").toLowerCase();
			r.removeIf(o -> !cursor.isEmpty() && o.optString("username").toLowerCase().compareTo(cursor) <= 0);
			return paged(ok(""), "items", r, this::user);
		}
		case "likedfoodies":
			return ok("").put("items", all(members(ends("sayslikes", 0, q.number("says_id", 0))), this::user));
		case "activitylikedfoodies":
			return ok("").put("items", all(members(ends("activitylikes", 0, q.number("activity_id", 0))), this::user));
		case "8dayssayscomments": {
			JSONObject s = find("says", "says_id", q.number("says_id", 0));
			if (s == null) return err(1, "No such post.");
			JSONObject e = eatery(s.getLong("eatery_id")), row = saysRow(s, viewer);
			List<JSONObject> c = rows("sayscomments", o -> o.optLong("says_id") == s.optLong("says_id"));
			JSONObject r = copy(s, ok(""), "says_text", "says_date", "image", "video_id").put("liked", row.getBoolean("liked"))
					.put("likecounter", row.getInt("likecounter")).put("commentcounter", row.getInt("commentcounter"))
					.put("showflag", s.optBoolean("showflag")).put("eatery_id", e.getLong("id")).put("eatery_name", e.optString("eatery_name"))
					.put("is8dayspick", e.optBoolean("is8dayspick"));
			return paged(r, "usercomments", after(c, "comment_id", q.number("comment_id", 0), true), this::commentRow);
		}
		case "activitycomments": {
			JSONObject a = find("activities", "activity_id", q.number("activity_id", 0));
			if (a == null) return err(1, "This post has been removed.");
			JSONObject r = activityRow(a, viewer).put("status", 0).put("statusdesc", "").put("created_date", now());
			List<JSONObject> c = rows("activitycomments", o -> o.optLong("activity_id") == a.optLong("activity_id"));
			return paged(r, "usercomments", after(c, "comment_id", q.number("comment_id", 0), true), this::commentRow);
		}
		case "publicdealdetail": {
			JSONObject d = deal(q.number("deal_id", 0));
			if (d == null || d.optInt("deal_type") != 0) return err(1, "This deal is no longer available.");
			return ok("").put("item", dealRow(d, null, viewer));
		}
		}
		return null;
	}

	List<JSONObject> members(Iterable<Long> ids) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (long id : ids) {
			if (member(id) != null) r.add(member(id));
		}
		return r;
	}

	List<JSONObject> filter(Req q) throws Exception {
		String keyword = q.text("keyword").trim().toLowerCase();
		Set<Integer> foodtype = ids(q.text("foodtype")), location = ids(q.text("location")), mood = ids(q.text("mood"));
		long price = q.number("price", -1);
		JSONObject lists = db.getJSONObject("lists");
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject e : rows("eateries", o -> true)) {
			StringBuilder text = new StringBuilder();
			for (String k : new String[] { "eatery_name", "address", "eatery_desc", "review_text", "mrt" }) text.append(e.optString(k)).append(' ');
			text.append(name(lists, "location", e.optInt("location_id")));
			for (int i = 0; i < arr(e, "foodtypes").length(); i++) text.append(' ').append(name(lists, "foodtype", arr(e, "foodtypes").getInt(i)));
			if (!text.toString().toLowerCase().contains(keyword) || (price > 0 && e.optInt("price_id") != price)
					|| !any(arr(e, "foodtypes"), foodtype) || !any(arr(e, "moods"), mood)
					|| (!location.isEmpty() && !location.contains(e.optInt("location_id")))
					|| (q.text("flag_celebfaves").equals("on") && arr(e, "celebs").length() == 0)
					|| (q.text("flag_newnnoted").equals("on") && !e.optBoolean("isnewnnoted"))
					|| (q.text("flag_pick").equals("on") && !e.optBoolean("is8dayspick"))
					|| (q.text("flag_review").equals("on") && !e.optBoolean("isreview"))
					|| (q.text("flag_openlate").equals("on") && !e.optBoolean("openlate"))) continue;
			r.add(e);
		}
		return r;
	}

	static String name(JSONObject lists, String list, int id) throws Exception {
		JSONArray items = lists.getJSONObject(list).getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optInt("id") == id) return items.getJSONObject(i).optString("name");
		}
		return "";
	}

	JSONObject member(String path, Req q, JSONObject me, long mid) throws Exception {
		switch (path) {
		case "myprofile": {
			JSONObject r = profile(me).put("favprice", me.optInt("favprice", -1)).put("mydeals", publicDeals().size())
					.put("myjfmdeals", coupons(mid).size()).put("optin", me.optInt("optin", 2))
					.put("favfoodtypelist", arr(me, "favfoodtypelist")).put("favlocationlist", arr(me, "favlocationlist"))
					.put("myfaveslist", json(ends("faves", 0, mid))).put("mybucketslist", json(ends("buckets", 0, mid)))
					.put("myfollowinglist", json(ends("follows", 0, mid)));
			return r.put("sessionid", q.text("renewsessionid").equals("true") ? session(mid) : "");
		}
		case "updatemyprofile": {
			if (q.has("username") && (q.text("username").trim().isEmpty() || taken("username", q.text("username").trim(), mid)))
				return err(1, "This username is already taken.");
			if (q.has("username")) me.put("username", q.text("username").trim());
			if (!q.text("password").isEmpty()) me.put("password", q.text("password"));
			for (String k : new String[] { "firstname", "lastname", "mobileno", "dob", "gender", "occupation", "country", "bios" }) {
				if (q.has(k)) me.put(k, q.text(k));
			}
			if (q.has("foodtype")) me.put("favfoodtypelist", json(ids(q.text("foodtype"))));
			if (q.has("location")) me.put("favlocationlist", json(ids(q.text("location"))));
			if (q.has("price")) me.put("favprice", q.number("price", -1));
			if (q.file != null) me.put("displayimage", save("profile", q.file));
			return ok("Your profile has been updated.");
		}
		case "mysettings": {
			JSONObject r = ok(""), s = settings(me);
			for (String k : SETTINGS) r.put(k, s.optBoolean(k, true));
			return r;
		}
		case "updatesettings": {
			JSONObject s = settings(me);
			for (String k : SETTINGS) {
				if (q.has(k)) s.put(k, q.text(k).equals("1"));
			}
			me.put("settings", s);
			return ok("");
		}
		case "followaction": {
			long to = q.number("followingmember_id", 0);
			if (to == mid || member(to) == null) return err(1, "No such member.");
			boolean follow = q.text("action").equals("1");
			if (follow && !pair("follows", mid, to)) notify(to, mid, "followme_status", 0, 0, mid, "is now following you.");
			pair("follows", mid, to, follow);
			return ok("");
		}
		case "searchusers": {
			String k = q.text("keyword").trim().toLowerCase();
			return ok("").put("items", all(rows("members", m -> m.optLong("member_id") != mid && (m.optString("username") + " "
					+ m.optString("firstname") + " " + m.optString("lastname") + " " + m.optString("firstname") + m.optString("lastname"))
					.toLowerCase().contains(k)), this::user));
		}
		case "8dayssaysliked":
		case "activityliked": {
			boolean says = path.startsWith("8");
			JSONObject o = find(says ? "says" : "activities", says ? "says_id" : "activity_id", q.number(says ? "says_id" : "activity_id", 0));
			if (o == null) return err(1, "This post has been removed.");
			long id = o.getLong(says ? "says_id" : "activity_id");
			boolean like = q.text("action").equals("1");
			if (!says && like && !pair("activitylikes", id, mid))
				notify(o.getLong("member_id"), mid, "likeorcommentmypost_status", 2, 2, id, "likes your post.");
			pair(says ? "sayslikes" : "activitylikes", id, mid, like);
			return ok("");
		}
		case "post8dayssayscomment":
		case "postactivitycomment": {
			boolean says = path.startsWith("post8");
			String key = says ? "says_id" : "activity_id";
			JSONObject o = find(says ? "says" : "activities", key, q.number(key, 0));
			if (o == null) return err(1, "This post has been removed.");
			if (q.text("comment").trim().isEmpty()) return err(1, "Please enter a comment.");
			long id = o.getLong(key);
			if (!says) {
				notify(o.getLong("member_id"), mid, "likeorcommentmypost_status", 3, 2, id, "commented on your post.");
				Set<Long> before = new LinkedHashSet<Long>();
				for (JSONObject c : rows("activitycomments", c -> c.optLong("activity_id") == id)) before.add(c.getLong("member_id"));
				before.remove(o.getLong("member_id"));
				for (long m : before) notify(m, mid, "commentafterme_status", 3, 2, id, "also commented on a post.");
			}
			table(says ? "sayscomments" : "activitycomments").put(new JSONObject().put("comment_id", seq++).put(key, id).put("member_id", mid)
					.put("usercomment", q.text("comment")).put("usercomment_date", now()));
			return ok("");
		}
		case "8dayssays_deletecomment":
		case "activity_deletecomment": {
			String list = path.startsWith("8") ? "sayscomments" : "activitycomments";
			JSONObject c = find(list, "comment_id", q.number("comment_id", 0));
			if (c == null || c.getLong("member_id") != mid) return err(1, "You can only delete your own comments.");
			drop(list, o -> o == c);
			return ok("");
		}
		case "postreview":
		case "postcheckin": {
			JSONObject e = eatery(q.number("eatery_id", 0));
			boolean review = path.equals("postreview");
			if (e == null) return err(1, "No such eatery.");
			if (review && q.text("message").trim().isEmpty()) return err(1, "Please write your review.");
			int crowd = review ? -1 : (int) Math.max(-1, q.number("crowdmeter", -1));
			table("activities").put(new JSONObject().put("activity_id", seq++).put("activitytype", review ? 0 : 2).put("eatery_id", e.getLong("id"))
					.put("member_id", mid).put("message", q.text("message")).put("isrecommended", q.text("isrecommended").equals("true") ? 1 : 0)
					.put("crowdmeter", crowd).put("image", q.file == null ? "" : save("activity", q.file)).put("friends", json(q.all("friends")))
					.put("status", q.text("status")).put("date", now()));
			if (crowd >= 0) e.put("crowdmeter", crowd).put("crowdmeter_date", now());
			return ok(review ? "Thank you for your review." : "");
		}
		case "deletereview": {
			JSONObject a = find("activities", "activity_id", q.number("activity_id", 0));
			if (a == null || a.getLong("member_id") != mid || a.optInt("activitytype") != 0) return err(1, "You can only delete your own reviews.");
			long id = a.getLong("activity_id");
			drop("activities", o -> o == a);
			drop("activitycomments", o -> o.optLong("activity_id") == id);
			pairsOf("activitylikes", id);
			return ok("");
		}
		case "tell8days":
			if (q.text("message").trim().isEmpty()) return err(1, "Please enter a message.");
			table("tell8days").put(new JSONObject().put("member_id", mid).put("eatery_id", q.number("eatery_id", 0)).put("message", q.text("message"))
					.put("date", now()));
			return ok("Thank you for telling us.");
		case "myfavoritelist":
		case "mybucketlist": {
			List<Long> ids = ends(path.equals("myfavoritelist") ? "faves" : "buckets", 0, mid);
			JSONArray items = new JSONArray();
			for (int i = ids.size() - 1; i >= 0; i--) {
				if (eatery(ids.get(i)) != null) items.put(eateryRow(eatery(ids.get(i))));
			}
			return ok("").put("items", items);
		}
		case "myfavoriteaction":
		case "mybucketaction":
			if (eatery(q.number("eatery_id", 0)) == null) return err(1, "No such eatery.");
			pair(path.equals("myfavoriteaction") ? "faves" : "buckets", mid, q.number("eatery_id", 0), q.text("action").equals("1"));
			return ok("");
		case "deletebucketlist":
			for (int id : ids(q.text("eatery_ids"))) pair("buckets", mid, id, false);
			return ok("");
		case "myactivity":
		case "myfollowingactivity": {
			List<Long> who = path.equals("myactivity") ? List.of(mid) : ends("follows", 0, mid);
			List<JSONObject> r = rows("activities", o -> who.contains(o.optLong("member_id")));
			r.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("activity_id")));
			return paged(ok(""), "items", after(r, "activity_id", q.number("activity_id", 0), false), a -> activityRow(a, mid));
		}
		case "mynotification": {
			List<JSONObject> r = rows("notifications", o -> o.optLong("member_id") == mid);
			r.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("notif_id")));
			return paged(ok(""), "items", after(r, "notif_id", q.number("notification_id", 0), false), this::notificationRow);
		}
		case "readnotification": {
			JSONObject n = find("notifications", "notif_id", q.number("notification_id", 0));
			if (n == null || n.getLong("member_id") != mid) return err(1, "No such notification.");
			n.put("readflag", true);
			return ok("");
		}
		case "publicdeal":
			return ok("").put("items", dealRows(false, mid, q));
		case "justformedeal":
			return ok("").put("items", dealRows(true, mid, q));
		case "filterdeal":
			return ok("").put("items", dealRows(q.number("deal_type", 0) == 1, mid, q));
		case "dealdetail":
		case "redeemdeal":
		case "unlockdeal":
		case "sharedeal":
			return deals(path, q, mid);
		}
		return null;
	}

	void pairsOf(String name, long x) throws Exception {
		for (long y : ends(name, 0, x)) pair(name, x, y, false);
	}

	JSONObject deals(String path, Req q, long mid) throws Exception {
		long couponId = q.number("coupon_id", 0);
		JSONObject c = couponId > 0 ? find("coupons", "coupon_id", couponId) : null;
		if (c != null && c.getLong("member_id") != mid) c = null;
		JSONObject d = c != null ? deal(c.getLong("deal_id")) : couponId > 0 ? null : deal(q.number("deal_id", 0));
		if (d == null || (c == null && d.optInt("deal_type") != 0)) return err(1, "This deal is no longer available.");
		JSONObject r = redemption(d.getLong("deal_id"), mid);
		switch (path) {
		case "dealdetail":
			return ok("").put("item", dealRow(d, c, mid));
		case "redeemdeal": {
			if (c != null && c.optBoolean("islocked")) return err(1, "Share this deal with your friends to unlock it first.");
			if (c != null ? !c.optString("dateredeemed").isEmpty() : r != null) return err(1, "You have already redeemed this deal.");
			if (!valid(d)) return err(1, "This deal has expired.");
			if (fullyRedeemed(d)) return err(1, "This deal has been fully redeemed.");
			String date = now();
			if (c != null) c.put("dateredeemed", date).put("isnew", false);
			else table("redemptions").put(new JSONObject().put("deal_id", d.getLong("deal_id")).put("member_id", mid).put("dateredeemed", date));
			return ok("").put("dateredeemed", date);
		}
		case "unlockdeal": {
			List<Long> friends = friends(q, mid);
			if (c == null || !c.optBoolean("islocked")) return err(1, "This deal is not locked.");
			if (friends == null || friends.size() != d.optInt("sharelimit"))
				return err(1, "Please share this deal with " + d.optInt("sharelimit") + " friends to unlock it.");
			c.put("islocked", false);
			gift(d, mid, friends);
			return ok("");
		}
		default: {
			List<Long> friends = friends(q, mid);
			if (friends == null || friends.isEmpty() || friends.size() > d.optInt("sharelimit"))
				return err(1, "Please choose between 1 and " + d.optInt("sharelimit") + " friends.");
			if (d.optInt("giftcoupontype") == 2 && (c != null ? c.optString("dateredeemed").isEmpty() : r == null))
				return err(1, "Redeem this deal before sharing it.");
			gift(d, mid, friends);
			return ok("");
		}
		}
	}
}
