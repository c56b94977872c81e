/*
 * Provides one shared helper that turns the app's lookup tables (food types, prices, moods,
 * partners, locations, search keywords, celebrities) into lists, maps and display strings, and
 * also supplies a fixed country list and a set of tour image resource ids. Each table method asks
 * DAOFactory for the DAO matching a DAOType, passing the ApplicationEx it was given, and then
 * reads from that DAO. Most results are fetched fresh on every call. Single price and celebrity
 * objects are instead kept in two id-keyed caches held by the singleton. DAO errors are caught,
 * printed and swallowed inside the fetch methods, which then return an empty collection, a partial
 * map or null instead of throwing. getCountryList must have run at least once before
 * COUNTRY_SINGAPORE_POSITION holds Singapore's index.
 */
package com.velneria.valnedor.common;

import com.velneria.datastorage.SoftCache;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.dao.CelebDAO;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.DAOFactory.DAOType;
import com.velneria.valnedor.dao.FoodTypeDAO;
import com.velneria.valnedor.dao.LocationDAO;
import com.velneria.valnedor.dao.MoodDAO;
import com.velneria.valnedor.dao.PartnerDAO;
import com.velneria.valnedor.dao.PriceDAO;
import com.velneria.valnedor.dao.SearchKeywordDAO;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.DropdownItemObj;
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Shared {

	/**
	 * Zero-based index of Singapore in the list built by getCountryList. It stays 0 until that
	 * method has run once, and it is recomputed on each call, so adding or removing entries before
	 * Singapore keeps it correct.
	 */
	public static int COUNTRY_SINGAPORE_POSITION = 0;
	/**
	 * Lazily created single instance, handed out by getInstance.
	 */
	private static Shared sharedData = null;
	
	/**
	 * Cache of celebrity objects keyed by celebrity id, filled on demand by getCelebObj; because
	 * the instance is a singleton, every caller shares it.
	 */
	SoftCache<Integer, CelebObj> celebMap = new SoftCache<Integer, CelebObj>();
	/**
	 * Cache of price objects keyed by price id, filled on demand by getPriceObj. It is separate
	 * from the id-to-name map that getPriceMap builds, despite the similar name.
	 */
	SoftCache<Integer, PriceObj> priceMap = new SoftCache<Integer, PriceObj>();
	

	/**
	 * Synchronized so that two threads calling at the same moment cannot each create an instance
	 * and end up holding separate caches.
	 */
	public static synchronized  Shared getInstance() {
		if (sharedData == null) {
			sharedData = new Shared();
		}
		return sharedData;
	}
	
	/**
	 * Builds a comma-separated list of food type names for the given ids. The full id-to-name map
	 * is reloaded from the DAO on every call, even when foodtype is null. A null array gives "-",
	 * an empty array gives an empty string, and ids with no name or an empty name are skipped. For
	 * example, ids {3, 7, 9}, where 3 maps to "Thai", 7 is absent and 9 maps to "Indian", give
	 * "Thai, Indian".
	 */
	public String getFoodTypeStr(ApplicationEx appEx , int[] foodtype){
		String strfoodtype;
		Map<Integer, String> foodtypeMap = getFoodTypeMap(appEx );
		if(foodtype == null)
			strfoodtype ="-";
		else {
			strfoodtype = "";
			for (int i = 0; i < foodtype.length; i++) {
				String tmp = foodtypeMap.get(foodtype[i]);
				if(tmp!=null && ! tmp.equals("")){
					// The separator is added only once something has already been written, so the
					// result never starts with ", " even when the first ids were skipped.
					strfoodtype += (strfoodtype.equals("") ? "" : ", ")+ tmp;
				}
			}
		}
		return strfoodtype;
	}
	
	/**
	 * Returns a fresh id-to-name map of all price rows. The local map shadows the priceMap cache
	 * field and does not touch it. If the DAO lookup or the loop throws, the entries added so far
	 * are returned, so the caller gets an empty or partial map rather than null.
	 */
	public Map<Integer, String> getPriceMap(ApplicationEx appEx) {
		Map<Integer, String> priceMap = new HashMap<Integer, String>(); 
		AppLog.log("load table::" );
		try {
			// getDAO is cast to the concrete DAO class, so the DAOType passed must match that
			// class; a mismatch raises ClassCastException, which the catch below prints and
			// swallows like any other failure.
			PriceDAO priceDao = (PriceDAO) DAOFactory.getInstance().getDAO(
					DAOType.PRICE,appEx);
			List<PriceObj> priceList = priceDao.getPriceObjList();
			for (PriceObj tmp :priceList) {
				// A later row with the same id replaces the earlier name.
				priceMap.put(tmp.id, tmp.name);
			}

			return priceMap;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return priceMap;
	}
	
	/**
	 * Returns the partner list straight from the DAO, or null when the lookup or load throws, so
	 * callers must check for null.
	 */
	public List<ListItemObj> getPartnerList(ApplicationEx appEx) {
		try {
			PartnerDAO partnereDao = (PartnerDAO) DAOFactory.getInstance().getDAO(
					DAOType.PARTNER,appEx);
			List<ListItemObj> partnerList  = partnereDao.getPartnerList(); 

			return partnerList;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	}
	
	/**
	 * Returns the full list of price objects from the DAO, or null if the lookup or load throws;
	 * unlike getPriceMap, it does not fall back to an empty collection.
	 */
	public List<PriceObj> getPriceList(ApplicationEx appEx) {
		List<PriceObj> priceObjList = null;
		try {
			PriceDAO priceDao = (PriceDAO) DAOFactory.getInstance().getDAO(
					DAOType.PRICE,appEx);
			priceObjList = priceDao.getPriceObjList();
			return priceObjList;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return priceObjList;
	}
	
	/**
	 * Starts with an empty list, so a failure returns an empty list; on success, the DAO's own
	 * list replaces it.
	 */
	public List<ListItemObj>  getMoodList(ApplicationEx appEx){
		List<ListItemObj> moodList  = new ArrayList<ListItemObj>();
		try{
			MoodDAO moodDao = (MoodDAO) DAOFactory.getInstance().getDAO(
					DAOType.MOOD,appEx);
			moodList = moodDao.getMoodObjList(); 
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return moodList;
	}
	
	
	/**
	 * Returns the price object for one id. It checks the priceMap cache first and queries the DAO
	 * only on a miss. The fetched object is stored under the id, so a later call that finds it in
	 * the cache skips the DAO. If anything throws, the exception is printed and whatever obj held
	 * is returned, which is null when the lookup failed.
	 */
	public PriceObj getPriceObj(ApplicationEx appEx, int price_id) {
		PriceObj obj = null;
		try {
			
			// Any id not yet fetched, or no longer held by the cache, misses here and falls
			// through to the DAO.
			obj = priceMap.get(price_id);
			if(obj == null){
				PriceDAO priceDao = (PriceDAO) DAOFactory.getInstance().getDAO(
						DAOType.PRICE,appEx);
				obj = priceDao.getPriceObj(price_id);
				priceMap.put(price_id, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj; 
	}
	
	/**
	 * Builds an id-to-name map from getFoodTypeList, reloading from the DAO on every call; if two
	 * items share an id, the later item's name wins. When the load failed, getFoodTypeList
	 * supplies an empty list and the map is empty.
	 */
	public Map<Integer, String> getFoodTypeMap(ApplicationEx appEx) {
		Map<Integer, String> foodtypeMap = new HashMap<Integer, String>();
		
		List<ListItemObj> itemList = getFoodTypeList(appEx);
		for (ListItemObj i : itemList) {
			foodtypeMap.put(i.id, i.name);
		}

		return foodtypeMap;
	}
	
	/**
	 * Returns the food type list from the DAO. The empty list created first is what a failure
	 * returns, because the assignment below is skipped when the DAO call throws.
	 */
	public List<ListItemObj> getFoodTypeList(ApplicationEx appEx) {

		List<ListItemObj> foodList = new ArrayList<ListItemObj>();
		AppLog.log("getFoodTypeList::load table");
		try {
			FoodTypeDAO foodDao = (FoodTypeDAO) DAOFactory.getInstance().getDAO(
					DAOType.FOODTYPE,appEx);
			foodList = foodDao.getFoodObjList();

			return foodList;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return foodList;
	}
	
	/**
	 * Despite its name, this returns a single location name, not a map. It reloads the whole
	 * location list and scans it in order, returning the name of the first item whose id equals
	 * location_id. It returns "-" when nothing matches or when the load failed and the list is
	 * empty.
	 */
	public String getLocationMap(ApplicationEx appEx, int location_id) {
		List<ListItemObj> itemList = getLocationList(appEx);
		for (ListItemObj i : itemList) {
			if (i.id == location_id) {
				return i.name;
			}
		}
		return "-";
	}
	
	/**
	 * Follows the same pattern as getFoodTypeList: the initial empty list is returned when the DAO
	 * lookup or load throws.
	 */
	public List<ListItemObj> getLocationList(ApplicationEx appEx) {

		List<ListItemObj> locationList = new ArrayList<ListItemObj>(); 
		AppLog.log("load table::");
		try {
			LocationDAO locationDao = (LocationDAO) DAOFactory.getInstance().getDAO(
					DAOType.LOCATION,appEx);
			locationList = locationDao.getLocationObjList();

			return locationList;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return locationList; 
	}
	
	/**
	 * Returns keyword strings from the DAO, or the initial empty list if the lookup or load
	 * throws.
	 */
	public List<String> getSearchKeywordList(ApplicationEx appEx){
		List<String> keywordList  = new ArrayList<String>();
		try{
		 	SearchKeywordDAO keywordDao = (SearchKeywordDAO) DAOFactory.getInstance().getDAO(
							DAOType.KEYWORD,appEx);
			keywordList = keywordDao.getKeywordObjList();
		}catch(Exception e){
			e.printStackTrace();
		}
		return keywordList;
	}
	
	/**
	 * Returns the DAO's id-to-celebrity map as it comes, without reading or filling the celebMap
	 * cache; null when the lookup or load throws.
	 */
	public Map<Integer,CelebObj> getCelebMap(ApplicationEx appEx) {
		Map<Integer, CelebObj> celebObjMap = null;
		AppLog.log("load table::" );
		try {
			CelebDAO celebDao = (CelebDAO) DAOFactory.getInstance().getDAO(
					DAOType.CELEB,appEx);
			celebObjMap = celebDao.getCelebObjMap();
			return celebObjMap;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return celebObjMap; 
	}
	
	/**
	 * Returns the DAO's full celebrity list, or null when the lookup or load throws; it also
	 * bypasses the celebMap cache.
	 */
	public List<CelebObj> getCelebList(ApplicationEx appEx) {
		List<CelebObj> celebObjList = null;
		AppLog.log("load table::" );
		try {
			CelebDAO celebDao = (CelebDAO) DAOFactory.getInstance().getDAO(
					DAOType.CELEB,appEx);
			celebObjList = celebDao.getCelebObjList();
			return celebObjList;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return celebObjList; 
	}
	
	/**
	 * Cache-first lookup of one celebrity, mirroring getPriceObj. A hit in celebMap returns at
	 * once; a miss queries the DAO and stores the result under the id. Errors are printed, and the
	 * current obj is returned, which is null if nothing was found.
	 */
	public CelebObj getCelebObj(ApplicationEx appEx, int id) {
		CelebObj obj = null;
		try {
			obj = celebMap.get(id);
			if(obj == null){
				CelebDAO celebDao = (CelebDAO) DAOFactory.getInstance().getDAO(
						DAOType.CELEB,appEx);
				obj = celebDao.getCelebObj(id);
				celebMap.put(id, obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj; 
	}
	
	/**
	 * Builds a new list of country code and name pairs on each call, and as a side effect records
	 * Singapore's position in COUNTRY_SINGAPORE_POSITION. A LinkedList is used, so callers that
	 * fetch entries by position walk the list from one end.
	 */
	public List<DropdownItemObj> getCountryList(){
		LinkedList<DropdownItemObj> countryList = new LinkedList<DropdownItemObj>();
        // Each entry pairs a two-letter code with a display name. A few names keep HTML numeric
        // character references exactly as written, and nothing here decodes them.
        countryList.add(new DropdownItemObj ("AF", "Afghanistan"));
        countryList.add(new DropdownItemObj( "AL", "Albania"));
        countryList.add(new DropdownItemObj("DZ", "Algeria"));
        countryList.add(new DropdownItemObj("AS", "American Samoa"));
        countryList.add(new DropdownItemObj("AD", "Andorra"));
        countryList.add(new DropdownItemObj("AO", "Angola"));
        countryList.add(new DropdownItemObj("AI", "Anguilla"));
        countryList.add(new DropdownItemObj("AQ", "Antarctica"));
        countryList.add(new DropdownItemObj("AG", "Antigua and Barbuda"));
        countryList.add(new DropdownItemObj("AR", "Argentina"));
        countryList.add(new DropdownItemObj("AM", "Armenia"));
        countryList.add(new DropdownItemObj("AW", "Aruba"));
        countryList.add(new DropdownItemObj("AU", "Australia"));
        countryList.add(new DropdownItemObj("AT", "Austria"));
        countryList.add(new DropdownItemObj("AZ", "Azerbaijan"));
        countryList.add(new DropdownItemObj("BS", "Bahamas"));
        countryList.add(new DropdownItemObj("BH", "Bahrain"));
        countryList.add(new DropdownItemObj("BD", "Bangladesh"));
        countryList.add(new DropdownItemObj("BB", "Barbados"));
        countryList.add(new DropdownItemObj("BY", "Belarus"));
        countryList.add(new DropdownItemObj("BE", "Belgium"));
        countryList.add(new DropdownItemObj("BZ", "Belize"));
        countryList.add(new DropdownItemObj("BJ", "Benin"));
        countryList.add(new DropdownItemObj("BM", "Bermuda"));
        countryList.add(new DropdownItemObj("BT", "Bhutan"));
        countryList.add(new DropdownItemObj("BO", "Bolivia"));
        countryList.add(new DropdownItemObj("BQ", "Bonaire, Saint Eustatius And Saba"));
        countryList.add(new DropdownItemObj("BA", "Bosnia and Herzegovina"));
        countryList.add(new DropdownItemObj("BW", "Botswana"));
        countryList.add(new DropdownItemObj("BV", "Bouvet Island"));
        countryList.add(new DropdownItemObj("BR", "Brazil"));
        countryList.add(new DropdownItemObj("IO", "British Indian Ocean Territory"));
        countryList.add(new DropdownItemObj("BN", "Brunei"));
        countryList.add(new DropdownItemObj("BG", "Bulgaria"));
        countryList.add(new DropdownItemObj("BF", "Burkina Faso"));
        countryList.add(new DropdownItemObj("BI", "Burundi"));
        countryList.add(new DropdownItemObj("KH", "Cambodia"));
        countryList.add(new DropdownItemObj( "CM", "Cameroon"));
        countryList.add(new DropdownItemObj("CA", "Canada"));
        countryList.add(new DropdownItemObj("CV", "Cape Verde"));
        countryList.add(new DropdownItemObj("KY", "Cayman Islands"));
        countryList.add(new DropdownItemObj("CF", "Central African Republic"));
        countryList.add(new DropdownItemObj("TD", "Chad"));
        countryList.add(new DropdownItemObj("CL", "Chile"));
        countryList.add(new DropdownItemObj("CN", "China"));
        countryList.add(new DropdownItemObj("CX", "Christmas Island"));
        countryList.add(new DropdownItemObj("CC", "Cocos (Keeling) Islands"));
        countryList.add(new DropdownItemObj("CO", "Colombia"));
        countryList.add(new DropdownItemObj("KM", "Comoros"));
        countryList.add(new DropdownItemObj("CG", "Congo"));
        countryList.add(new DropdownItemObj("CD", "Congo (DRC)"));
        countryList.add(new DropdownItemObj("CK", "Cook Islands"));
        countryList.add(new DropdownItemObj("CR", "Costa Rica"));
        countryList.add(new DropdownItemObj("CI", "C&#244;te d'Ivoire"));
        countryList.add(new DropdownItemObj("HR", "Croatia"));
        countryList.add(new DropdownItemObj("CU", "Cuba"));
        countryList.add(new DropdownItemObj("CW", "Curacao"));
        countryList.add(new DropdownItemObj("CY", "Cyprus"));
        countryList.add(new DropdownItemObj("CZ", "Czech Republic"));
        countryList.add(new DropdownItemObj("DK", "Denmark"));
        countryList.add(new DropdownItemObj("DJ", "Djibouti"));
        countryList.add(new DropdownItemObj("DM", "Dominica"));
        countryList.add(new DropdownItemObj("DO", "Dominican Republic"));
        countryList.add(new DropdownItemObj("EC", "Ecuador"));
        countryList.add(new DropdownItemObj("EG", "Egypt"));
        countryList.add(new DropdownItemObj("SV", "El Salvador"));
        countryList.add(new DropdownItemObj("GQ", "Equatorial Guinea"));
        countryList.add(new DropdownItemObj("ER", "Eritrea"));
        countryList.add(new DropdownItemObj("EE", "Estonia"));
        countryList.add(new DropdownItemObj("ET", "Ethiopia"));
        countryList.add(new DropdownItemObj("FK", "Falkland Islands (Islas Malvinas)"));
        countryList.add(new DropdownItemObj("FO", "Faroe Islands"));
        countryList.add(new DropdownItemObj("FJ", "Fiji Islands"));
        countryList.add(new DropdownItemObj("FI", "Finland"));
        countryList.add(new DropdownItemObj("FR", "France"));
        countryList.add(new DropdownItemObj("GF", "French Guiana"));
        countryList.add(new DropdownItemObj("PF", "French Polynesia"));
        countryList.add(new DropdownItemObj("TF", "French Southern and Antarctic Lands"));
        countryList.add(new DropdownItemObj("GA", "Gabon"));
        countryList.add(new DropdownItemObj("GM", "Gambia, The"));
        countryList.add(new DropdownItemObj("GE", "Georgia"));
        countryList.add(new DropdownItemObj("DE", "Germany"));
        countryList.add(new DropdownItemObj("GH", "Ghana"));
        countryList.add(new DropdownItemObj("GI", "Gibraltar"));
        countryList.add(new DropdownItemObj("GR", "Greece"));
        countryList.add(new DropdownItemObj("GL", "Greenland"));
        countryList.add(new DropdownItemObj("GD", "Grenada"));
        countryList.add(new DropdownItemObj("GP", "Guadeloupe"));
        countryList.add(new DropdownItemObj("GU", "Guam"));
        countryList.add(new DropdownItemObj("GT", "Guatemala"));
        countryList.add(new DropdownItemObj("GG", "Guernsey"));
        countryList.add(new DropdownItemObj("GN", "Guinea"));
        countryList.add(new DropdownItemObj("GW", "Guinea-Bissau"));
        countryList.add(new DropdownItemObj("GY", "Guyana"));
        countryList.add(new DropdownItemObj("HT", "Haiti"));
        countryList.add(new DropdownItemObj("HM", "Heard Island and McDonald Islands"));
        countryList.add(new DropdownItemObj("HN", "Honduras"));
        countryList.add(new DropdownItemObj("HK", "Hong Kong SAR"));
        countryList.add(new DropdownItemObj("HU", "Hungary"));
        countryList.add(new DropdownItemObj("IS", "Iceland"));
        countryList.add(new DropdownItemObj("IN", "India"));
        countryList.add(new DropdownItemObj("ID", "Indonesia"));
        countryList.add(new DropdownItemObj("IR", "Iran"));
        countryList.add(new DropdownItemObj("IQ", "Iraq"));
        countryList.add(new DropdownItemObj("IE", "Ireland"));
        countryList.add(new DropdownItemObj("IM", "Isle of Man"));
        countryList.add(new DropdownItemObj("IL", "Israel"));
        countryList.add(new DropdownItemObj("IT", "Italy"));
        countryList.add(new DropdownItemObj("JM", "Jamaica"));
        countryList.add(new DropdownItemObj("JP", "Japan"));
        countryList.add(new DropdownItemObj("JE", "Jersey"));
        countryList.add(new DropdownItemObj("JO", "Jordan"));
        countryList.add(new DropdownItemObj("KZ", "Kazakhstan"));
        countryList.add(new DropdownItemObj("KE", "Kenya"));
        countryList.add(new DropdownItemObj("KI", "Kiribati"));
        countryList.add(new DropdownItemObj("KR", "Korea"));
        countryList.add(new DropdownItemObj("KW", "Kuwait"));
        countryList.add(new DropdownItemObj("KG", "Kyrgyzstan"));
        countryList.add(new DropdownItemObj("LA", "Laos"));
        countryList.add(new DropdownItemObj("LV", "Latvia"));
        countryList.add(new DropdownItemObj("LB", "Lebanon"));
        countryList.add(new DropdownItemObj("LS", "Lesotho"));
        countryList.add(new DropdownItemObj("LR", "Liberia"));
        countryList.add(new DropdownItemObj("LY", "Libya"));
        countryList.add(new DropdownItemObj("LI", "Liechtenstein"));
        countryList.add(new DropdownItemObj("LT", "Lithuania"));
        countryList.add(new DropdownItemObj("LU", "Luxembourg"));
        countryList.add(new DropdownItemObj("MO", "Macao SAR"));
        countryList.add(new DropdownItemObj("MK", "Macedonia, Former Yugoslav Republic of"));
        countryList.add(new DropdownItemObj("MG", "Madagascar"));
        countryList.add(new DropdownItemObj("MW", "Malawi"));
        countryList.add(new DropdownItemObj("MY", "Malaysia"));
        countryList.add(new DropdownItemObj("MV", "Maldives"));
        countryList.add(new DropdownItemObj("ML", "Mali"));
        countryList.add(new DropdownItemObj("MT", "Malta"));
        countryList.add(new DropdownItemObj("MH", "Marshall Islands"));
        countryList.add(new DropdownItemObj("MQ", "Martinique"));
        countryList.add(new DropdownItemObj("MR", "Mauritania"));
        countryList.add(new DropdownItemObj("MU", "Mauritius"));
        countryList.add(new DropdownItemObj("YT", "Mayotte"));
        countryList.add(new DropdownItemObj("MX", "Mexico"));
        countryList.add(new DropdownItemObj("FM", "Micronesia"));
        countryList.add(new DropdownItemObj("MD", "Moldova"));
        countryList.add(new DropdownItemObj("MC", "Monaco"));
        countryList.add(new DropdownItemObj("MN", "Mongolia"));
        countryList.add(new DropdownItemObj("ME", "Montenegro"));
        countryList.add(new DropdownItemObj("MS", "Montserrat"));
        countryList.add(new DropdownItemObj("MA", "Morocco"));
        countryList.add(new DropdownItemObj("MZ", "Mozambique"));
        countryList.add(new DropdownItemObj("MM", "Myanmar"));
        countryList.add(new DropdownItemObj("NA", "Namibia"));
        countryList.add(new DropdownItemObj("NR", "Nauru"));
        countryList.add(new DropdownItemObj("NP", "Nepal"));
        countryList.add(new DropdownItemObj("NL", "Netherlands"));
        countryList.add(new DropdownItemObj("AN", "Netherlands Antilles"));
        countryList.add(new DropdownItemObj("NC", "New Caledonia"));
        countryList.add(new DropdownItemObj("NZ", "New Zealand"));
        countryList.add(new DropdownItemObj("NI", "Nicaragua"));
        countryList.add(new DropdownItemObj("NE", "Niger"));
        countryList.add(new DropdownItemObj("NG", "Nigeria"));
        countryList.add(new DropdownItemObj("NU", "Niue"));
        countryList.add(new DropdownItemObj("NF", "Norfolk Island"));
        countryList.add(new DropdownItemObj("KP", "North Korea"));
        countryList.add(new DropdownItemObj("MP", "Northern Mariana Islands"));
        countryList.add(new DropdownItemObj("NO", "Norway"));
        countryList.add(new DropdownItemObj("OM", "Oman"));
        countryList.add(new DropdownItemObj("PK", "Pakistan"));
        countryList.add(new DropdownItemObj("PW", "Palau"));
        countryList.add(new DropdownItemObj("PS", "Palestinian Territories"));
        countryList.add(new DropdownItemObj("PA", "Panama"));
        countryList.add(new DropdownItemObj("PG", "Papua New Guinea"));
        countryList.add(new DropdownItemObj("PY", "Paraguay"));
        countryList.add(new DropdownItemObj("PE", "Peru"));
        countryList.add(new DropdownItemObj("PH", "Philippines"));
        countryList.add(new DropdownItemObj("PN", "Pitcairn Islands"));
        countryList.add(new DropdownItemObj("PL", "Poland"));
        countryList.add(new DropdownItemObj("PT", "Portugal"));
        countryList.add(new DropdownItemObj("PR", "Puerto Rico"));
        countryList.add(new DropdownItemObj("QA", "Qatar"));
        countryList.add(new DropdownItemObj("RE", "Reunion"));
        countryList.add(new DropdownItemObj("RO", "Romania"));
        countryList.add(new DropdownItemObj("RU", "Russia"));
        countryList.add(new DropdownItemObj("RW", "Rwanda"));
        countryList.add(new DropdownItemObj("BL", "Saint Barthelemy"));
        countryList.add(new DropdownItemObj("MF", "Saint Martin (French Part)"));
        countryList.add(new DropdownItemObj("WS", "Samoa"));
        countryList.add(new DropdownItemObj("SM", "San Marino"));
        countryList.add(new DropdownItemObj("ST", "S&#227;o Tom&#233; and Pr&#237;ncipe"));
        countryList.add(new DropdownItemObj("SA", "Saudi Arabia"));
        countryList.add(new DropdownItemObj("SN", "Senegal"));
        countryList.add(new DropdownItemObj("RS", "Serbia"));
        countryList.add(new DropdownItemObj("SC", "Seychelles"));
        countryList.add(new DropdownItemObj("SL", "Sierra Leone"));
		// Read before Singapore is added, so the current size equals Singapore's index. Here 193
		// entries precede it (Afghanistan at 0 through Sierra Leone at 192), giving 193. Moving
		// this line away from the Singapore add would store the wrong position.
		COUNTRY_SINGAPORE_POSITION = countryList.size();
        countryList.add(new DropdownItemObj("SG", "Singapore"));
        countryList.add(new DropdownItemObj("SX", "Sint Maarten (Dutch Part)"));
        countryList.add(new DropdownItemObj("SK", "Slovakia"));
        countryList.add(new DropdownItemObj("SI", "Slovenia"));
        countryList.add(new DropdownItemObj("SB", "Solomon Islands"));
        countryList.add(new DropdownItemObj("SO", "Somalia"));
        countryList.add(new DropdownItemObj("ZA", "South Africa"));
        countryList.add(new DropdownItemObj("GS", "South Georgia and the South Sandwich Islands"));
        countryList.add(new DropdownItemObj("SS", "South Sudan"));
        countryList.add(new DropdownItemObj("ES", "Spain"));
        countryList.add(new DropdownItemObj("LK", "Sri Lanka"));
        countryList.add(new DropdownItemObj("SH", "St. Helena"));
        countryList.add(new DropdownItemObj("KN", "St. Kitts and Nevis"));
        countryList.add(new DropdownItemObj("LC", "St. Lucia"));
        countryList.add(new DropdownItemObj("PM", "St. Pierre and Miquelon"));
        countryList.add(new DropdownItemObj("VC", "St. Vincent and the Grenadines"));
        countryList.add(new DropdownItemObj("SD", "Sudan"));
        countryList.add(new DropdownItemObj("SR", "Suriname"));
        countryList.add(new DropdownItemObj("SJ", "Svalbard and Jan Mayen"));
        countryList.add(new DropdownItemObj("SZ", "Swaziland"));
        countryList.add(new DropdownItemObj("SE", "Sweden"));
        countryList.add(new DropdownItemObj("CH", "Switzerland"));
        countryList.add(new DropdownItemObj("SY", "Syria"));
        countryList.add(new DropdownItemObj("TW", "Taiwan"));
        countryList.add(new DropdownItemObj("TJ", "Tajikistan"));
        countryList.add(new DropdownItemObj("TZ", "Tanzania"));
        countryList.add(new DropdownItemObj("TH", "Thailand"));
        countryList.add(new DropdownItemObj("TL", "Timor-Leste (East Timor)"));
        countryList.add(new DropdownItemObj("TG", "Togo"));
        countryList.add(new DropdownItemObj("TK", "Tokelau"));
        countryList.add(new DropdownItemObj("TO", "Tonga"));
        countryList.add(new DropdownItemObj("TT", "Trinidad and Tobago"));
        countryList.add(new DropdownItemObj("TN", "Tunisia"));
        countryList.add(new DropdownItemObj("TR", "Turkey"));
        countryList.add(new DropdownItemObj("TM", "Turkmenistan"));
        countryList.add(new DropdownItemObj("TC", "Turks and Caicos Islands"));
        countryList.add(new DropdownItemObj("TV", "Tuvalu"));
        countryList.add(new DropdownItemObj("UG", "Uganda"));
        countryList.add(new DropdownItemObj("UA", "Ukraine"));
        countryList.add(new DropdownItemObj("AE", "United Arab Emirates"));
        countryList.add(new DropdownItemObj("GB", "United Kingdom"));
        countryList.add(new DropdownItemObj("US", "United States"));
        countryList.add(new DropdownItemObj("UM", "United States Minor Outlying Islands"));
        countryList.add(new DropdownItemObj("UY", "Uruguay"));
        countryList.add(new DropdownItemObj("UZ", "Uzbekistan"));
        countryList.add(new DropdownItemObj("VU", "Vanuatu"));
        countryList.add(new DropdownItemObj("VA", "Vatican City"));
        countryList.add(new DropdownItemObj("VE", "Venezuela"));
        countryList.add(new DropdownItemObj("VN", "Vietnam"));
        countryList.add(new DropdownItemObj("VG", "Virgin Islands, British"));
        countryList.add(new DropdownItemObj("VI", "Virgin Islands, U.S."));
        countryList.add(new DropdownItemObj("WF", "Wallis and Futuna"));
        countryList.add(new DropdownItemObj("EH", "Western Sahara"));
        countryList.add(new DropdownItemObj("YE", "Yemen"));
        countryList.add(new DropdownItemObj("ZM", "Zambia"));
        countryList.add(new DropdownItemObj("ZW", "Zimbabwe"));
        
        // Each call returns a freshly built list, so a caller may change it without affecting
        // later calls or other callers.
        return countryList;
	}
	
	/**
	 * Returns a new array of six drawable resource ids on each call, boxed as Integer, in the
	 * order img1 to img6; callers that keep positions into it depend on that order.
	 */
	public Integer[] getTourImgArray(){
		
		Integer[] tourimg = {R.drawable.img1,R.drawable.img2,R.drawable.img3,R.drawable.img4,R.drawable.img5,R.drawable.img6};
		return tourimg;
	}

}
