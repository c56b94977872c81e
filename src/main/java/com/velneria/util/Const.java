/*
 * Holds static constants shared across the app: the backend request and image-folder URLs, all
 * built on one base, lookup tables indexed by codes, tweet length limits, a request code and a
 * tracking switch. Every field is computed once, when the class is first loaded. The system
 * property must therefore be set before any code touches Const; setting it afterwards has no
 * effect on any URL.
 */
package com.velneria.util;

/**
 * App-wide constants. Every backend address is built from SERVER, which the system property
 * "eightdayseat.server" sets (it must end with "/"); by default it is this machine.
 */
public class Const {
	/**
	 * The property is read only once. Every URL below is this string with a path glued straight
	 * on. A base ending in / followed by login gives base/login. Without the slash the parts run
	 * together as baselogin, and every request misses its path.
	 */
	public static final String SERVER = System.getProperty("eightdayseat.server", "http://localhost:8080/");

	// image servers; the code appends the file name
	public static final String EATERY_IMAGESERVER_URL = SERVER + "images/eatery/";
	/**
	 * Each folder ends in / so a file name can be appended directly, as in CELEB_IMAGESERVER_URL +
	 * name.
	 */
	public static final String CELEB_IMAGESERVER_URL = SERVER + "images/celeb/";
	public static final String DEAL_IMAGESERVER_URL = SERVER + "images/deal/";
	public static final String PROFILE_IMAGESERVER_URL = SERVER + "images/profile/";
	public static final String ACTIVITY_IMAGESERVER_URL = SERVER + "images/activity/";

	// backend requests
	public static final String URL_8DAYSFEED = SERVER + "8daysfeed";
	/**
	 * The request URLs are plain concatenations, so they all share SERVER's scheme, host and port;
	 * pointing the app at another backend means changing only the one property. With the default
	 * base, URL_8DAYSFEED is the default base followed by 8daysfeed.
	 */
	public static final String URL_8DAYSREVIEWS = SERVER + "8daysreviews";
	public static final String URL_8DAYSSAYS = SERVER + "8dayssays";
	public static final String URL_8DAYSSAYSCOMMENTS = SERVER + "8dayssayscomments";
	public static final String URL_8DAYSSAYSLIKED = SERVER + "8dayssaysliked";
	public static final String URL_8DAYSSAYS_DELETECOMMENT = SERVER + "8dayssays_deletecomment";
	public static final String URL_8DAYSSTATUS_LIST = SERVER + "8daysstatus_list";
	public static final String URL_ACTIVITYCOMMENTS = SERVER + "activitycomments";
	public static final String URL_ACTIVITYLIKED = SERVER + "activityliked";
	public static final String URL_ACTIVITYLIKEDFOODIES = SERVER + "activitylikedfoodies";
	public static final String URL_ACTIVITY_DELETECOMMENT = SERVER + "activity_deletecomment";
	public static final String URL_APPVERSION = SERVER + "appversion";
	public static final String URL_CELEBFAVES = SERVER + "celebfaves";
	public static final String URL_CELEB_LIST = SERVER + "celeb_list";
	public static final String URL_DEALDETAIL = SERVER + "dealdetail";
	public static final String URL_DELETEBUCKETLIST = SERVER + "deletebucketlist";
	public static final String URL_DELETEREVIEW = SERVER + "deletereview";
	public static final String URL_EATERYACTIVITY = SERVER + "eateryactivity";
	public static final String URL_EATERYDETAIL = SERVER + "eaterydetail";
	public static final String URL_EATERYREVIEW = SERVER + "eateryreview";
	public static final String URL_EMOSTATE_LIST = SERVER + "emostate_list";
	public static final String URL_EXPLORE = SERVER + "explore";
	public static final String URL_EXPLORE_8DAYSPICK = SERVER + "explore_8dayspick";
	public static final String URL_EXPLORE_NEARBY = SERVER + "explore_nearby";
	public static final String URL_FBLOGIN = SERVER + "fblogin";
	public static final String URL_FILTERDEAL = SERVER + "filterdeal";
	public static final String URL_FILTER_LIST = SERVER + "filter_list";
	public static final String URL_FOLLOWACTION = SERVER + "followaction";
	public static final String URL_FOODTYPE_LIST = SERVER + "foodtype_list";
	public static final String URL_FORGOTPASSWORD = SERVER + "forgotpassword";
	public static final String URL_JUSTFORMEDEAL = SERVER + "justformedeal";
	public static final String URL_LIKEDFOODIES = SERVER + "likedfoodies";
	public static final String URL_LOCATION_LIST = SERVER + "location_list";
	public static final String URL_LOGIN = SERVER + "login";
	public static final String URL_MYACTIVITY = SERVER + "myactivity";
	public static final String URL_MYBUCKETACTION = SERVER + "mybucketaction";
	public static final String URL_MYBUCKETLIST = SERVER + "mybucketlist";
	public static final String URL_MYFAVORITEACTION = SERVER + "myfavoriteaction";
	public static final String URL_MYFAVORITELIST = SERVER + "myfavoritelist";
	public static final String URL_MYFOLLOWINGACTIVITY = SERVER + "myfollowingactivity";
	public static final String URL_MYNOTIFICATION = SERVER + "mynotification";
	public static final String URL_MYPROFILE = SERVER + "myprofile";
	public static final String URL_MYSETTINGS = SERVER + "mysettings";
	public static final String URL_NEWNNOTED = SERVER + "newnnoted";
	public static final String URL_OPTIN = SERVER + "optin";
	public static final String URL_PARTNER_LIST = SERVER + "partner_list";
	public static final String URL_POST8DAYSSAYSCOMMENT = SERVER + "post8dayssayscomment";
	public static final String URL_POSTACTIVITYCOMMENT = SERVER + "postactivitycomment";
	public static final String URL_POSTCHECKIN = SERVER + "postcheckin";
	public static final String URL_POSTREVIEW = SERVER + "postreview";
	public static final String URL_PRICEGUIDE_LIST = SERVER + "priceguide_list";
	public static final String URL_PUBLICDEAL = SERVER + "publicdeal";
	public static final String URL_PUBLICDEALDETAIL = SERVER + "publicdealdetail";
	public static final String URL_READNOTIFICATION = SERVER + "readnotification";
	public static final String URL_REDEEMDEAL = SERVER + "redeemdeal";
	public static final String URL_REGISTERDEVICE = SERVER + "registerdevice";
	public static final String URL_REGISTEROPTIONAL = SERVER + "registeroptional";
	public static final String URL_REGISTER_V2 = SERVER + "register_v2";
	public static final String URL_SEARCHKEYWORD_LIST = SERVER + "searchkeyword_list";
	public static final String URL_SEARCHUSERS = SERVER + "searchusers";
	public static final String URL_SHAREDEAL = SERVER + "sharedeal";
	public static final String URL_TELL8DAYS = SERVER + "tell8days";
	public static final String URL_UNLOCKDEAL = SERVER + "unlockdeal";
	public static final String URL_UPDATEMYPROFILE = SERVER + "updatemyprofile";
	public static final String URL_UPDATESETTINGS = SERVER + "updatesettings";
	public static final String URL_USERACTIVITY = SERVER + "useractivity";
	public static final String URL_USERFOLLOWERLIST = SERVER + "userfollowerlist";
	public static final String URL_USERFOLLOWINGLIST = SERVER + "userfollowinglist";
	public static final String URL_USERFOLLOWINGNFOLLOWERLIST = SERVER + "userfollowingnfollowerlist";
	public static final String URL_USERPROFILE = SERVER + "userprofile";
	public static final String URL_VERSION_LIST = SERVER + "version_list";

	/** gender codes the server uses: [0] male, [1] female (the first letter of R.array.gender_string) */
	public static final String[] GENDER_ARR = { "M", "F" };
	/** month names indexed by Calendar.MONTH, as SimpleDateFormat "MMM" reads them */
	public static final String[] MONTH_ARR = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/** a number in words, indexed by the number (SHARELIMIT in the deal messages) */
	public static final String[] NUMBER_ARR = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten" };
	/** text of an eatery's flag ids (free wifi, pet friendly): 0 not stated, 1 yes, 2 no */
	public static final String[] FLAG_ID_STR = { "-", "Yes", "No" };

	/** Twitter's 140 characters less the link appended to the tweet (a space and 23 for the wrapped link) */
	public static final int EATERY_TWITTER_CHARACTERLIMIT = 116;
	/**
	 * Holds the same 116 as the eatery limit but is its own constant, so deal tweets can be
	 * limited separately from eatery tweets.
	 */
	public static final int DEAL_TWITTER_CHARACTERLIMIT = 116;

	/**
	 * A request code comes back unchanged with the activity result, so this value must stay
	 * distinct from any other request code the same screen uses.
	 */
	public static final int REQUESTCODE_IMAGE_CAPTURE = 1;

	/** [1] turns the Omniture page tracking on */
	public static final boolean[] ENABLED_OMMITURETAGGING = { true, true };
}
