/*
 * Static helpers that fetch or send data over HttpURLConnection: raw bytes, a response body as
 * text, a plain GET success check, a SAX-parsed XML feed, and a form-encoded POST. The
 * text-returning paths share the private read helper, which drains a stream into a String.
 * Failures are handled in two styles: loadImage, wgetData and postData catch exceptions and return
 * null, while wget and requestFeed turn them into ConnectionException with a numeric code. Calls
 * share no state apart from the constant timeouts, which only requestFeed applies.
 */
package com.velneria.connection;

import com.velneria.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConnectionMgr {
    static String TAG = "ConnectionMgr";
    
    /** Connection timeout, in milliseconds.  */
    private static final int CONNECT_TIMEOUT = 15000;
    /** Read timeout, in milliseconds.  */
    private static final int READ_TIMEOUT    = 30000;

    /**
     * Downloads the content at the given HTTP URL.
     * @return The downloaded bytes, or null on failure.
     */
    public static byte[] loadImage(String imgurl) {
        HttpURLConnection conn = null;
        InputStream is = null;
        byte[] byarr = null;
        try {
        	URL url = new URL(imgurl);
        	conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            
            // Copies the body one byte at a time until read returns -1 at end of stream; a 3-byte
            // body gives three write calls and then the break.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch;
            while (true) {
                ch = is.read();
                if (ch == -1) break;
                baos.write(ch);
            }
            if (baos != null)
            	byarr = baos.toByteArray();
        } catch (Exception ex) {
        	// Any failure, such as a malformed URL or an error status that makes getInputStream
        	// throw, leaves the result null, while an empty body gives an empty array, so callers
        	// can tell the two apart.
        	byarr = null;
        	ex.printStackTrace();
        } finally {
            // Closing is best-effort: an exception from close is ignored so it cannot replace the
            // value already computed.
            if (is != null) {
            	try {
            		is.close();
            	} catch (Exception ex) {
            	}
            }
        }

        return byarr;
    }

    /**
     * Fetches the body at strurl as text through read, returning null when the status is not 200
     * or when any exception occurs; exceptions are printed, not rethrown.
     */
    public static String wgetData(String strurl) {
        HttpURLConnection conn = null;
        String data = null;
        InputStream is = null;
        try {
            URL url = new URL(strurl);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // Error statuses usually make getInputStream throw before this test, so it mainly
            // filters other codes such as 204, which leave data null.
            if (conn.getResponseCode() == 200) {
                data = read(is);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // read already closes the stream on success; this close covers the paths where read
            // was never reached or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
        }

        return data;
    }

    /**
     * Sends a GET request to the given HTTP URL, trying up to twice.
     * @return true if a response code of 200 was received.
     */
    public static boolean wget(String strurl) throws Exception {
    	boolean success = false;
    	// With maxRetryNo at 2 the loop runs at most twice: currRetryNo becomes 1, then 2, and the
    	// test 2 < 2 ends it.
    	final int maxRetryNo = 2;
    	int currRetryNo = 0;
        try {
			AppLog.log("strurl:"+strurl);
			do {
	        	currRetryNo += 1;
	            // Each attempt opens a fresh URL and connection, so a non-200 reply on the first
	            // try leads to exactly one more request.
	            URL url = new URL(strurl);
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            conn.setRequestMethod("GET");
	            conn.connect();
	            if (conn.getResponseCode() == 200) {
	            	success = true;
	            	break;
	            }
        	} while (currRetryNo < maxRetryNo);
        } catch (java.io.IOException ex) {
            // An IOException in either attempt stops the loop with no further try and surfaces as
            // code 3; only a completed non-200 response leads to another attempt.
            throw new ConnectionException(3);
        } catch (Exception ex) {
			ex.printStackTrace();
            throw new ConnectionException(5);
        }

        // false means both attempts completed with a status other than 200.
        return success;
    }

    /**
     * Drains the stream in 250-byte chunks until -1, then closes it, so callers must not use the
     * stream afterwards; ByteArrayOutputStream.toString() decodes the bytes with the platform
     * default charset.
     */
    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[250];
        long count = 0;
        while (true) {
            int offset = is.read(buffer);
            if (offset == -1) {
                break;
            }
            // Only offset bytes are written because a read may fill less than the buffer; a
            // 600-byte body can arrive as reads of 250, 250 and 100.
            result.write(buffer, 0, offset);
            count += offset;
        }
        is.close();
        
        return result.toString();
    }
    
    /**
     * Connects and downloads an XML feed.
     * @param strurl The URL string.
     * @param myHandler The xml parser handler.
     * @return The handler object.
     * @throws Exception 
     * @throws ConnectionException
     */
    public static DefaultHandler requestFeed(String strurl, DefaultHandler myHandler) throws Exception {
        try {
			AppLog.log("strurl:"+strurl);
            URL url = new URL(strurl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Both timeouts must be set before getInputStream opens the connection, since they
            // govern the connect and the reads that follow.
            conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            InputStream inputStream = conn.getInputStream();
            AppLog.log("ResponseCode:"+conn.getResponseCode());
            // Error statuses usually make getInputStream throw an IOException first, which becomes
            // code 3; this branch turns any other non-200 code into code 2.
            if (conn.getResponseCode() == 200) {
	        	String desiredEncoding = "UTF-8";
	            InputSource is = new InputSource(inputStream);
	            // Tells the parser through the InputSource that the byte stream is UTF-8.
	            is.setEncoding(desiredEncoding);
				SAXParserFactory factory = SAXParserFactory.newInstance();
		        SAXParser parser = factory.newSAXParser();
		        try {
		        	// External general and parameter entities are switched off on the reader
		        	// before parsing, so entity references in the feed are not resolved against
		        	// outside resources.
		        	parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
		        	parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch (SAXException ignored) {
		        	// not every parser supports these features
		        }
		        // The handler is filled by callbacks during parse and returned as-is, so callers
		        // read the results from their own handler object.
		        parser.parse(is, myHandler);
			} else {
				throw new ConnectionException(2);
			}
        } catch (ConnectionException ce) {
            // Rethrown unchanged so that code 2 leaves the method as is instead of reaching the
            // broader catches below.
            throw ce;
        } catch (java.io.IOException ioe) {
			AppLog.log("IOException:"+ioe.getMessage());
			ioe.printStackTrace();
            throw new ConnectionException(3);
        } catch (org.xml.sax.SAXException saxe) {
			AppLog.log("SAXException:"+saxe.getMessage());
			// A SAX failure with a non-empty message maps to code 4; a null or empty message maps
			// to code 5, the same code used for unexpected exceptions.
			if ((saxe.getMessage()==null) || (saxe.getMessage().equals("")))
				throw new ConnectionException(5);
			else throw new ConnectionException(4);
        } catch (Exception ex) {
			ex.printStackTrace();
            throw new ConnectionException(5);
        }
        
        return myHandler;
    }
    
    /**
     * Sends a form-encoded POST request.
     * @param strurl The URL string.
     * @param parameters The post parameters.
     * @return The response string.
     */
    public static String postData(String strurl, String parameters) {
        // Returns the response body for status 200, and null for any other status or any
        // exception, which is logged rather than rethrown.
        HttpURLConnection httpConnection = null;
        String data = null;
        InputStream is = null;
        OutputStreamWriter outWriter = null;
        try {
        	AppLog.log("postData:"+strurl);
        	AppLog.log("postData:"+parameters);
        	URL url = new URL(strurl);
            httpConnection = (HttpURLConnection)url.openConnection();
            httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpConnection.setRequestProperty("Content-Length", Integer.toString(parameters.getBytes().length));
            httpConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // setDoOutput(true) has to come before getOutputStream, which otherwise refuses to
            // give an output stream.
            httpConnection.setDoOutput(true);
            outWriter = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF-8");
            outWriter.write(parameters);
            // The flush pushes the buffered parameters out before getResponseCode, which completes
            // the request and waits for the reply.
            outWriter.flush();
            if (httpConnection.getResponseCode() == 200) {
                is = httpConnection.getInputStream();
	            data = read(is);
            }
        } catch (Exception ex) {
			AppLog.log("postData:exception:"+ex);
        } finally {
        	// Cleanup goes from the input stream to the writer and then the disconnect, and each
        	// step ignores its own errors so the later steps still run.
        	if (is != null) {
	        	try {
	        		is.close();
	        	} catch (Exception ex) {}
        	}
        	if (outWriter != null) {
		    	try {
		    		outWriter.close();
		    	} catch (Exception ex) {}
        	}
        	if (httpConnection != null) {
		    	try {
		    		httpConnection.disconnect();
		    	} catch (Exception ex) {}
        	}
        }
        
        return data;
    }
    
}
