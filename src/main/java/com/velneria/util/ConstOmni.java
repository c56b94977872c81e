/*
 * Maps a screen's tag id to a row whose five strings fill the tracker's variables. Rows are
 * reached only by position, so entries must never be reordered or removed. A new tag goes at the
 * end with the next index, and the index comments must be kept in step with the positions. In
 * every row the first, second and fifth strings are equal, while the third and fourth name the
 * section and the action.
 */
package com.velneria.util;

/**
 * Omniture page tags, indexed by the tag id that TrackingHelper.track receives. Each row is
 * hier1, pageName, prop3, prop4, prop5. A row whose screen passes a name ends in ':', so that
 * the name is appended.
 */
public class ConstOmni {
	/**
	 * Row 9 with eatery name X yields eat:eatery:X, because the name is appended after the
	 * trailing colon; row 36 has no colon and is used as it stands. Rows 18 to 21 hold the same
	 * generic strings, so those four ids report the same page. The valid ids run from 0 to 41; any
	 * other index falls outside the array.
	 */
	public static final String[][] OMNI_TABLE = {
		{ "eat:says", "eat:says", "says", "list", "eat:says" },							// 0
		{ "eat:says:", "eat:says:", "says", "detail", "eat:says:" },					// 1
		{ "eat:reviews", "eat:reviews", "reviews", "list", "eat:reviews" },				// 2
		{ "eat:reviews:", "eat:reviews:", "reviews", "detail", "eat:reviews:" },		// 3
		{ "eat:newnoted", "eat:newnoted", "newnoted", "list", "eat:newnoted" },			// 4
		{ "eat:newnoted:", "eat:newnoted:", "newnoted", "detail", "eat:newnoted:" },	// 5
		{ "eat:celebfaves", "eat:celebfaves", "celebfaves", "list", "eat:celebfaves" },	// 6
		{ "eat:feed:eatery:", "eat:feed:eatery:", "feed", "eatery", "eat:feed:eatery:" },	// 7
		{ "eat:celeb:", "eat:celeb:", "celebfaves", "expand", "eat:celeb:" },			// 8
		{ "eat:eatery:", "eat:eatery:", "eatery", "detail", "eat:eatery:" },			// 9
		{ "eat:bucket:", "eat:bucket:", "eatery", "bucketlist", "eat:bucket:" },		// 10
		{ "eat:fave:", "eat:fave:", "eatery", "favourite", "eat:fave:" },				// 11
		{ "eat:eatery:review:", "eat:eatery:review:", "eatery", "review", "eat:eatery:review:" },	// 12
		{ "eat:share:facebook:", "eat:share:facebook:", "share", "facebook", "eat:share:facebook:" },	// 13
		{ "eat:share:twitter:", "eat:share:twitter:", "share", "twitter", "eat:share:twitter:" },	// 14
		{ "eat:share:sms:", "eat:share:sms:", "share", "sms", "eat:share:sms:" },		// 15
		{ "eat:share:email:", "eat:share:email:", "share", "email", "eat:share:email:" },	// 16
		{ "eat:writereview:", "eat:writereview:", "eatery", "writereview", "eat:writereview:" },	// 17
		{ "eat:other", "eat:other", "other", "other", "eat:other" },					// 18
		{ "eat:other", "eat:other", "other", "other", "eat:other" },					// 19
		{ "eat:other", "eat:other", "other", "other", "eat:other" },					// 20
		{ "eat:other", "eat:other", "other", "other", "eat:other" },					// 21
		{ "eat:eatery:info:", "eat:eatery:info:", "eatery", "info", "eat:eatery:info:" },	// 22
		{ "eat:eatery:call:", "eat:eatery:call:", "eatery", "call", "eat:eatery:call:" },	// 23
		{ "eat:eatery:web:", "eat:eatery:web:", "eatery", "website", "eat:eatery:web:" },	// 24
		{ "eat:eatery:map:", "eat:eatery:map:", "eatery", "map", "eat:eatery:map:" },	// 25
		{ "eat:map:direction:", "eat:map:direction:", "map", "direction", "eat:map:direction:" },	// 26
		{ "eat:search", "eat:search", "search", "open", "eat:search" },					// 27
		{ "eat:search:keyword:", "eat:search:keyword:", "search", "keyword", "eat:search:keyword:" },	// 28
		{ "eat:search:nearby", "eat:search:nearby", "search", "nearby", "eat:search:nearby" },	// 29
		{ "eat:search:location:", "eat:search:location:", "search", "location", "eat:search:location:" },	// 30
		{ "eat:search:foodtype:", "eat:search:foodtype:", "search", "foodtype", "eat:search:foodtype:" },	// 31
		{ "eat:search:price:", "eat:search:price:", "search", "price", "eat:search:price:" },	// 32
		{ "eat:search:recommended", "eat:search:recommended", "search", "recommended", "eat:search:recommended" },	// 33
		{ "eat:search:mood:", "eat:search:mood:", "search", "mood", "eat:search:mood:" },	// 34
		{ "eat:search:filter", "eat:search:filter", "search", "filter", "eat:search:filter" },	// 35
		{ "eat:feed", "eat:feed", "feed", "home", "eat:feed" },							// 36
		{ "eat:deals:all", "eat:deals:all", "deals", "all", "eat:deals:all" },			// 37
		{ "eat:deals:justforme", "eat:deals:justforme", "deals", "justforme", "eat:deals:justforme" },	// 38
		{ "eat:deals:detail:", "eat:deals:detail:", "deals", "detail", "eat:deals:detail:" },	// 39
		{ "eat:settings", "eat:settings", "settings", "settings", "eat:settings" },		// 40
		{ "eat:notifications", "eat:notifications", "notifications", "list", "eat:notifications" },	// 41
	};
}
