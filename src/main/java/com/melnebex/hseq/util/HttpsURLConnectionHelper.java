/*
 * Sends HTTP POST requests with HttpURLConnection and returns the response body as one string. All
 * three request methods get their connection from getConnection, which sets POST, the timeouts,
 * redirect following and a form-urlencoded content type. getPostData sends a UTF-8 body to a given
 * URL. The two uploadFile overloads post to a fixed upload URL: one writes the raw bytes after the
 * form data, the other builds a multipart/form-data body whose closing parts come from joinParams.
 * The boundary fields are instance state shared by the multipart upload and joinParams. getKey and
 * toMD5 are static and hash text into hex strings.
 */
package com.melnebex.hseq.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import no.melnebex.utils.AppConfiguration;

public class HttpsURLConnectionHelper {
	private String end = "\r\n";
	private String twoHyphens = "--";
	/**
	 * In the body, each delimiter line is twoHyphens followed by this value, and the last one also
	 * ends with twoHyphens, as multipart/form-data requires.
	 */
	private String boundary = "--------174211871619718";
	
	public static String getKey() {
		// Hashes AppConfiguration.UID joined with a fixed suffix, then hashes again with the first
		// six hex characters of that hash put in front. If the first hash begins "3f2a9c", the
		// second input is "3f2a9c" plus the whole first hash. Returns "" if MD5 is unavailable.
		String key = "";
		try {
			key = toMD5(AppConfiguration.UID+"SALT_PLACEHOLDER");
			key = toMD5(key.substring(0, 6)+key);
		} catch (NoSuchAlgorithmException e) {
			key = "";
		}
		return key;
	}
		
	public static String toMD5(String text) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest
				.getInstance("MD5");
		// getBytes() with no argument uses the platform default charset, so non-ASCII text hashes
		// the same as on other systems only when they use the same encoding.
		messageDigest.update(text.getBytes());
		byte[] by = messageDigest.digest();
		StringBuffer buf = new StringBuffer();
		for (int offset = 0; offset < by.length; offset++) {
			int i = by[offset];
			// Java bytes are signed, so -1 becomes 255 ("ff"). Values below 16 get a leading zero
			// (10 becomes "0a"), which keeps the result at 32 hex characters.
			if (i < 0)
				i += 256;
			if (i < 16)
				buf.append("0");
			buf.append(Integer.toHexString(i));
		}
		return buf.toString();
	}

	public String getPostData(String url, String postData) throws Exception {

		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		DataOutputStream wr = null;
		try {
			HttpURLConnection conn = getConnection(new URL(url));
			// These 30-second limits replace the 60-second ones that getConnection set.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			// create the params
			wr = new DataOutputStream(conn.getOutputStream());
			wr.write(postData.getBytes("UTF-8"));
			wr.flush();
			// make the call
			int action = conn.getResponseCode();
			// Any status other than 200 throws. The catch below then wraps that exception again,
			// so callers receive it as the cause.
			if (HttpURLConnection.HTTP_OK != action) {
				conn.disconnect();
				throw new Exception("Fail when connect:" + url);
			}
			InputStream is = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line;
			// readLine drops line terminators, so a multi-line response is returned joined with no
			// separators.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			conn.disconnect();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (wr != null)
					wr.close();
			} catch (Exception e) {
				throw new Exception(e);
			}
		}
		Log.i("TAG", "s="+sb.toString());
		return sb.toString();

	}
	
	/**
	 * Uses the form-urlencoded Content-Type and 60-second timeouts from getConnection. The raw
	 * bytes are written straight after postData with no delimiter, so the receiving side must know
	 * where the form data ends.
	 */
	public String uploadFile(byte[] data, String postData) throws Exception {

		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		String url = null;
		DataOutputStream wr = null;
		url = "https://uploads.example/upload.php";
		try {
			HttpURLConnection conn = getConnection(new URL(url));

			// create the params
			wr = new DataOutputStream(conn.getOutputStream());
			wr.write(postData.getBytes("UTF-8"));
			wr.write(data);
			wr.flush();
			// make the call
			int action = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK != action) {
				conn.disconnect();
				throw new Exception("Fail when connect:" + url);
			}
			InputStream is = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while (null != (line = reader.readLine())) {
				sb.append(line);
			}
			conn.disconnect();
		} catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (wr != null)
					wr.close();
			} catch (Exception e) {
				throw new Exception(e);
			}
		}
		Log.i("TAG", "s="+sb.toString());
		return sb.toString();

	}
	
	public String uploadFile(byte[] bytes, String fileName, List<String[]> params, String formName) throws Exception{
		 String ret = "";
		 String urlStr = "https://uploads.example/upload.php";
		 String line = null;
		 DataOutputStream ds = null;
		 BufferedReader reader = null;
		 // Called outside the try block, so a failure to open the connection propagates before any
		 // stream exists.
		 HttpURLConnection conn = getConnection(new URL(urlStr));
		try {
			// Replaces the form-urlencoded type that getConnection set. Without this header the
			// server could not find the part boundaries.
			conn.setRequestProperty(    
			        "Content-Type","multipart/form-data;"  
			            + "boundary=" + boundary);   
			ds = new DataOutputStream(conn.getOutputStream());
			
			StringBuffer sb = new StringBuffer();
			sb.append("");
			sb.append(this.twoHyphens + this.boundary + this.end);
			// The headers for the file part are followed by a blank line, written at 451, then the
			// raw bytes, then a CRLF. The part type is always declared as image/png, whatever
			// bytes are sent.
			sb.append("Content-Disposition: form-data; name=\""+formName+"\";filename=\"" + fileName + "\"" + this.end);
			
			sb.append("Content-Type: image/png " + this.end);
			sb.append(this.end);
			ds.write(sb.toString().getBytes("UTF-8"));
			ds.write(bytes);
			ds.writeBytes(this.end);
			String otherParams = this.joinParams(params);
			ds.write(otherParams.getBytes("UTF-8"));
			ds.flush();
			
			// No status check is made here. HttpURLConnection's getInputStream throws IOException
			// for error status codes, and that exception is wrapped and rethrown.
			InputStream is = conn.getInputStream();
			StringBuffer sb1 = new StringBuffer();
			reader = new BufferedReader(new InputStreamReader(is));
			while((line = reader.readLine()) != null){
				sb1.append(line);
			}
			ret = sb1.toString();
		}catch (Exception e) {
			throw new Exception(e);
		} finally {
			try {
				if(null != ds){
					ds.close();
				}
				if( null != reader){
					reader.close();
				}
			} catch (IOException e) {
				// Errors while closing are only printed, so they do not hide the result or an
				// earlier exception. The connection is disconnected in every case.
				e.printStackTrace();
			}
			conn.disconnect();
		}
		return ret;
	}

	private HttpURLConnection getConnection(URL url) throws Exception {

		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			// setFollowRedirects is static and changes the default for every HttpURLConnection in
			// the process. The instance call affects only this one.
			HttpURLConnection.setFollowRedirects(true);
			conn.setInstanceFollowRedirects(true);
			conn
					.setRequestProperty("User-Agent",
							"Mozilla/5.0 (Windows NT 5.1; rv:2.0b6) Gecko/20100101 Firefox/4.0b6");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			return conn;
		} catch (ProtocolException e) {
			throw new Exception(e);
		} catch (IOException e) {
			throw new Exception(e);
		}

	}

	private String joinParams(List<String[]> paramKeyValues){
		StringBuffer buf = new StringBuffer();
		// The first delimiter closes the file part written earlier. Each key/value pair then
		// becomes its own part, followed by a delimiter. For [["a","b"]] the output is "--B", then
		// the header for name "a", a blank line, "b", then "--B". Each array needs at least two
		// elements.
		buf.append(this.twoHyphens + this.boundary + this.end);
		if(null != paramKeyValues){
		for(String[] strs:paramKeyValues){
			String key = strs[0];
			String value = strs[1];
			buf.append("Content-Disposition: form-data; name=\"" + key + "\"" + this.end + this.end + value + this.end);
			buf.append(this.twoHyphens + this.boundary + this.end);
		}	
		}
		// A final part named " " with the value "1" is always added, even when paramKeyValues is
		// null or empty. It is followed by the closing delimiter, which ends in "--".
		buf.append("Content-Disposition: form-data; name=\" \"" + this.end + this.end + "1" + this.end );
		buf.append(this.twoHyphens + this.boundary + this.twoHyphens + this.end);
		buf.append(this.end);
		return buf.toString();
	}
}
