/*
 * Static helpers with no shared state: notification and soft-keyboard control, date parsing and
 * relative-time labels, number, distance and URL formatting, MD5 hex digests, and bitmap rotation
 * and center-cropping. The date helpers build on getDatetimeInMillis, which returns 0 on any parse
 * failure, so later steps get the epoch instead of an error. Most Android-facing helpers catch
 * every exception and do nothing, so their failures are silent.
 */
package com.velneria.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Tools {
	
	public static void clearNotification(Context context, int pushid){
		try{
    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    		notificationManager.cancel(pushid);
		}catch(Exception e){}
	}
	
	public static void clearNotification(Context context){
		try{
    		NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
    		notificationManager.cancelAll();
		}catch(Exception e){}
	}
	
	public static void displayMemoryStatus(String name){
        Runtime info = Runtime.getRuntime();
        long freeSize = info.freeMemory();
        long totalSize = info.totalMemory();
        long usedSize = totalSize - freeSize;
        // The percentages are truncated to whole numbers by the int casts.
        AppLog.log(name+"::APP MEMORY::used["+usedSize+"-"+((int)((usedSize*100/(double)totalSize)))+"%]::free["+freeSize+"-"+((int)((freeSize*100/(double)totalSize)))+"%]::total["+totalSize+"]");
    }
	
	public static int getPixels(float dipValue, float scale) {
		int pixels;
		if(scale!=0) {
			pixels = (int)(dipValue * scale);
			// A positive size never rounds down to zero pixels: dip 0.4 at scale 1.5 gives 0.6,
			// truncated to 0, then raised to 1. A scale of 0 falls back to the dip value
			// unchanged.
			if(pixels<=0 && dipValue>0) pixels=1;
		}else pixels = (int)dipValue;
        
		return pixels;
    }
	
	public static String formatNumber(double number, int noofdecimal){
		// The pattern gets one 0 per requested decimal, so 2 decimals gives "#.00" and 0.5 formats
		// as ".50", because # allows no integer digit.
		String fromat="#.";
		for(int i=0; i<noofdecimal; i++)
			fromat+="0";
		DecimalFormat decimalformatter = new DecimalFormat(fromat);
		return decimalformatter.format(number);
	}
	
	public static String formatNumber(double number){
		// The leading 0 keeps the integer digit, so 0.5 formats as "0.50".
		DecimalFormat decimalformatter = new DecimalFormat("0.00" );
		return decimalformatter.format(number);
	}
	
	public static boolean isNullOrEmpty(String str) {
		if(str==null || str.equals("")) return true;
		return false;
	}

	
	public static long getDatetimeInMillis(String datetime, String format){
		long publishdateinmillis=0;
		try{
			 SimpleDateFormat sdf = new SimpleDateFormat(format);
			 publishdateinmillis=sdf.parse(datetime).getTime();
		}catch(Exception e){}
		// Returns 0 when parsing fails, so callers see the epoch rather than an exception.
		return publishdateinmillis;
	}
	
	// Replaces the first "%s" in original with dynamicText.
	public static String getLocalizedString(String original, String dynamicText) {
		// A null dynamicText returns original untouched; only the first "%s" is replaced, and any
		// later ones stay.
		if(dynamicText!=null) {
			int startPt=0;
			int tempPt=original.indexOf("%s",startPt);
			if(tempPt>=0) original=original.substring(startPt, tempPt)+dynamicText+original.substring(tempPt+2,original.length());
		}
		
		return original;
	}
	
	public static String getHash ( String key ) {
        try{
        MessageDigest md = MessageDigest.getInstance ( "MD5" );
        md.update ( key.getBytes () );
        BigInteger lHashInt = new BigInteger ( 1, md.digest () );
        // The digest is printed as 32 uppercase hex digits, left-padded with zeros. If MD5 is
        // unavailable, the input comes back unchanged.
        key = String.format ( "%1$032X", lHashInt);
        }catch (NoSuchAlgorithmException e){ }
        return key;
	}
	
	public static String getPhoneNumber(Application appEx) {
		TelephonyManager tMgr;
		tMgr = (TelephonyManager)appEx.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}
	
	public static String getCountryCode(Application appEx) {
		TelephonyManager tMgr;
		tMgr = (TelephonyManager)appEx.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getSimCountryIso();
	}
	
	public static String validatePhoneNumber(String phoneNumber, boolean requiredPlusSign) {
		String finalNumber="";
		// The string is walked from the end, and each kept character is prepended, so the original
		// order survives: "+1 555-0100" becomes "15550100", or "+15550100" when a plus sign is
		// required.
		for(int i=phoneNumber.length()-1;i>=0;i--) {
			char ch=phoneNumber.charAt(i);
			if(ch!='+' && ch!=' ' && ch!='.' && ch!='-') finalNumber=(ch+finalNumber);
		}
		if(requiredPlusSign) finalNumber="+"+finalNumber;
		return finalNumber;
	}
	
	public static long getTimeDifferent(String publishdatetime){
		long publishdateinmillis=getDatetimeInMillis(publishdatetime, "yyyy-MM-dd HH:mm:ss");
		long currenttime = System.currentTimeMillis();
		// If parsing fails, the start time is 0 and the result is the whole current epoch time.
		return currenttime - publishdateinmillis;
	}
	
	public static String getDisplayDate(String inputDate){
		long dateStringToMs = getDatetimeInMillis(inputDate, "yyyy-MM-dd HH:mm:ss");
		Timestamp updatedTime = new Timestamp(dateStringToMs);
		SimpleDateFormat toDateFormat = new SimpleDateFormat("dd MMM yyyy");
		return toDateFormat.format(updatedTime);
	}
	
	public static String getUpdatedXAgo(String inputDate, long timeDiff){
		long dateStringToMs = getDatetimeInMillis(inputDate, "yyyy-MM-dd HH:mm:ss");
		// timeDiff shifts the parsed time before it is compared with the clock.
		long publishdateinmillis=dateStringToMs+timeDiff;
		
		int onehour=60*60*1000;
		int oneday=onehour*24;
		long currenttime = System.currentTimeMillis();
		long timediff = currenttime - publishdateinmillis;
		String s;
		// For example, 3 minutes gives "3 mins ago" and 90 minutes gives "1 hour ago", because the
		// hour count is truncated. A negative difference, such as a time in the future, gives
		// "Just Now". From one day on, the unshifted date is printed as dd MMM yyyy.
		if(timediff<onehour){
			timediff = (timediff/1000)/60;
			if(timediff<=0) s="Just Now";
			else if(timediff<=1) s="1 min ago";
			else s=(timediff+" mins ago");
		}else if(timediff<oneday){
			timediff = ((timediff/1000)/60)/60;
			if(timediff<=1) s="1 hour ago";
			else s=(timediff+" hours ago");
		}else{
			Timestamp updatedTime = new Timestamp(dateStringToMs);
	        SimpleDateFormat toDateFormat = new SimpleDateFormat("dd MMM yyyy");
	        s=(toDateFormat.format(updatedTime));
		}
		
		return s;
	}
	
	public static String formatDateString(String dateString, String fromFormat, String toFormat) {
		String s="";
		try{
			SimpleDateFormat dateFormat = new SimpleDateFormat(fromFormat);
			Date convertedDate = dateFormat.parse(dateString);
			SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
	        s="" + toDateFormat.format(convertedDate);
		}catch(ParseException e){
		}
        
		// An unparseable input returns an empty string.
		return s;
	}
	
	/**
	 * Shrinks the width attribute of an img tag to maxwidth and scales the height by the same
	 * ratio: width="800" height="600" with maxwidth 400 gives ratio 0.5, width 400 and height 300.
	 * The offsets 7 and 8 are the lengths of width=" and height=". Any parse or index error
	 * returns the tag unchanged.
	 */
	private static String reduceImageDimension(String imgHtml,int maxwidth){
		String orgimgHtml=imgHtml;
		try{
		int width;
		double ratio;
		int widthIndex=imgHtml.indexOf("width=\"");
		if(widthIndex>=0){
			int widthEndIndex = imgHtml.indexOf("\"",widthIndex+8);
			if(widthEndIndex>=0){
				width = Integer.parseInt(imgHtml.substring(widthIndex+7, widthEndIndex));
				if(width>maxwidth){
					ratio = (maxwidth*1.0)/width;
					width=maxwidth;
					imgHtml = imgHtml.substring(0,widthIndex+7) + width + imgHtml.substring(widthEndIndex);
					
					int heightIndex=imgHtml.indexOf("height=\"");
					if(heightIndex>=0){
						int heightEndIndex = imgHtml.indexOf("\"",heightIndex+9);
						if(heightEndIndex>=0){
							int height = Integer.parseInt(imgHtml.substring(heightIndex+8, heightEndIndex));
							height = (int)(height*ratio);
							imgHtml = imgHtml.substring(0,heightIndex+8) + height + imgHtml.substring(heightEndIndex);
						}
					}
				}
			}
		}
		}catch(Exception e){imgHtml=orgimgHtml;}
		return imgHtml;
	}
	
	public static boolean isValidURL(String url){
		// Strings of five characters or fewer count as valid, as does anything starting with http.
		if(url.length()<=5 || url.substring(0, 4).equals("http"))return true;
		return false;
	}
	
	public static String formatURL(String url){
		if(url.length()>5 && !url.substring(0, 4).equals("http"))return "http://"+url;
		return url;
	}
	
	public static void hideVirtualKeyboard(Activity activity) {
		try{
		    InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		    // If no view has focus, getCurrentFocus is null and the exception is swallowed.
		    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); 
		}catch(Exception e){}
	}
  
	public static void hideVirtualKeyboard(android.app.Activity activity, View v) {
	   if (activity != null && v != null){
		try{
		   // The view is focused first, so its window token is the one the keyboard is attached
		   // to.
		   v.setFocusable(true);
		   v.requestFocus();        
		   
		   InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		   if (inputManager != null)
			   inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		}catch(Exception e){}
	  }
	}
	
	public static void showVirtualKeyboard(Activity activity,View view) {
        try{
			view.setFocusable(true);
	  		view.requestFocus();
	  		InputMethodManager imm= (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	  		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
	  		imm.showSoftInput(view,InputMethodManager.SHOW_FORCED);
        }catch(Exception e){}
	}
	
	public synchronized static String encryptPassword(String plaintext) {
		String hashtext = null;
		try {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		// The text is hashed as UTF-8 bytes. On any exception the result stays null.
		messageDigest.update(plaintext.getBytes("UTF-8"));
		byte[] resultByte = messageDigest.digest();
		hashtext = convertToHex(resultByte);
		}catch (Exception e) {
		System.out.println("encryptPassword:Exception: " + e);
		}
		return hashtext;
	}
	
	public static String getCurrentDateTime(long offset){
		long currenttime = System.currentTimeMillis();
		currenttime+=offset;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(currenttime));
	}
	
	public static String getAPICurrentDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
		TimeZone defTimezone = Calendar.getInstance().getTimeZone(); 
		// The offset is in minutes. For +330, hour is 5 and minutes is 30, giving "+0530".
		// Negative offsets are written with a leading "-0" when the hour is above -10, and their
		// minutes part is always "00", because minutes is then not positive.
		int gmtoffset=defTimezone.getOffset(System.currentTimeMillis()) / (60 * 1000);
		int hour=gmtoffset/60;
		int minutes=gmtoffset%60;
		String strtimezone=hour+"";
		String strminute="00";
		if(minutes>0) {
			strminute=minutes+"";
			if(strminute.length()==1) strminute="0"+strminute;
		}
		if(hour>0) {
			if(hour<10) strtimezone="0"+strtimezone;
			strtimezone="+"+strtimezone+strminute;
		}else{
			if(hour>-10) strtimezone="-0"+Math.abs(hour);
			strtimezone+=strminute;
		}
				
		// The date and time are joined with no separator, then the offset suffix is added.
		return sdf.format(new Date())+strtimezone;
	}
	
	private static String convertToHex(byte[] data) { 
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
            // Each byte produces two lowercase hex digits, high nibble first, so 0xAB gives "ab".
            // The do-while runs exactly twice per byte.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 
	      
	
	public static Bitmap rotate(Bitmap bitmap, int degree){ 
        int w = bitmap.getWidth(); 
        int h = bitmap.getHeight(); 
  
        Matrix mtx = new Matrix(); 
        mtx.postRotate(degree); 
  
        // The filter flag smooths the rotated pixels. The result's size grows to hold the rotated
        // bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true); 
    } 
	
	/**
	 * Haversine great-circle distance in kilometres, using an earth radius of 6366 km. Longitude
	 * comes before latitude in each pair.
	 */
	public static float getDistance(double lon1, double lat1, double lon2, double lat2){
		double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double c = 2 * Math.asin(Math.sqrt(Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)));
        return (float) (6366 * c);
	}
	
	public static String formatDistance(double distance){
		String s="";
		// A negative distance yields an empty string, and anything above 100 is capped as the text
		// ">100.0  km".
		if(distance<0){
		}else if(distance>100){
			s=">100.0  km";
		}else{
			DecimalFormat df=new DecimalFormat("0.0");
			s=df.format(distance)+" km";
		}
		return s;
	}
	
	/**
	 * Height comes before width in the parameters. For a 200x100 source cropped to 100x100, xScale
	 * is 0.5 and yScale is 1, so scale is 1, the scaled image is 200x100, and left is -50, which
	 * trims 50 pixels from each side.
	 */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
	    int sourceWidth = source.getWidth();
	    int sourceHeight = source.getHeight();

	    // Compute the scaling factors to fit the new height and width, respectively.
	    // To cover the final image, the final scaling will be the bigger 
	    // of these two.
	    float xScale = (float) newWidth / sourceWidth;
	    float yScale = (float) newHeight / sourceHeight;
	    float scale = Math.max(xScale, yScale);

	    // Now get the size of the source bitmap when scaled
	    float scaledWidth = scale * sourceWidth;
	    float scaledHeight = scale * sourceHeight;

	    // Let's find out the upper left coordinates if the scaled bitmap
	    // should be centered in the new size give by the parameters
	    float left = (newWidth - scaledWidth) / 2;
	    float top = (newHeight - scaledHeight) / 2;

	    // Finally, we create a new bitmap of the specified size and draw our new,
	    // scaled bitmap onto it.
	    Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(dest);
	    
	    Matrix matrix = new Matrix();
	    matrix.postScale(scale, scale);
        matrix.postTranslate(left, top);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

	    return dest;
	}
	
	public static String getFinalDealImageURL(String strurl){
		if(strurl.length()>7 && strurl.substring(0, 7).equals("http://")) return strurl;
		else return Const.DEAL_IMAGESERVER_URL+strurl;
	}
	
	public static String getFinalCelebImageURL(String strurl){
		if(strurl.length()>7 && strurl.substring(0, 7).equals("http://")) return strurl;
		else return Const.CELEB_IMAGESERVER_URL+strurl;
	}
	
	public static String getFinalEateryImageURL(String strurl){
		if(strurl.length()>7 && strurl.substring(0, 7).equals("http://")) return strurl;
		else return Const.EATERY_IMAGESERVER_URL+strurl;
	}
	
	public static String getFinalProfileImageURL(String strurl){
		if(strurl.length()>7 && strurl.substring(0, 7).equals("http://")) return strurl;
		else return Const.PROFILE_IMAGESERVER_URL+strurl;
	}
	
	public static String getFinalActivityImageURL(String strurl){
		if(strurl.length()>7 && strurl.substring(0, 7).equals("http://")) return strurl;
		else return Const.ACTIVITY_IMAGESERVER_URL+strurl;
	}
	
	public static String getDisplayURL(String strurl){
		String displayURL=strurl;
		if(displayURL.length()>7 && displayURL.substring(0, 7).equals("http://")) displayURL=displayURL.substring(7);
		if(displayURL.length()>4 && displayURL.substring(0, 4).equals("www.")) displayURL=displayURL.substring(4);
		return displayURL;
	}
	
	public static String integerList2String(List<Integer> intArray) {
	   if(intArray!=null) {
		   StringBuffer buffer = new StringBuffer();
		   for(int tmpInt : intArray) {
		      // A comma goes before every element except the first: [1, 2, 3] gives "1,2,3". A
		      // null list gives "".
		      buffer.append(((buffer.length() != 0) ? "," : "") + tmpInt);
		   }
		   return buffer.toString();
	   }
	   return "";
	}

}
