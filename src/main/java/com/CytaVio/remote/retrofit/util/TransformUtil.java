/*
 * Signs, encrypts, decodes and cleans request and response text for the remote layer. getParams
 * sorts the parameters, URL-encodes them into a query string, appends an MD5 sign over the values
 * plus AppConfig.appKey, then encrypts the whole string with LDes3. inputStreamToString and
 * clearBom turn a response stream into a usable string.
 */
package com.CytaVio.remote.retrofit.util;

import com.CytaVio.config.AppConfig;
import com.CytaVio.utils.SecurityUtils;
import com.CytaVio.utils.rsa.LDes3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class TransformUtil {

	public static String getParams(HashMap<String, Object> params, String key) {
		Object[] keys = params.keySet().toArray();
		// Sorting fixes the order of both the query and the sign input, so keys must be mutually
		// comparable, such as all Strings. Otherwise Arrays.sort throws ClassCastException.
		Arrays.sort(keys);
		StringBuilder md5Str = new StringBuilder();
		StringBuilder urlBuilder = new StringBuilder();
		String content;

		for (Object obj : keys) {
			// String.valueOf turns a null map value into the text "null", so value is never null
			// here.
			String value = String.valueOf(params.get(obj));

			try {
				urlBuilder.append(obj).append("=").append(URLEncoder.encode(value == null ? "null" : value, "UTF-8"))
						.append("&");
				// Only values go into the sign input, not keys. For {b=2, a=1} the query is
				// "a=1&b=2&sign=…" and the MD5 input is "12" followed by appKey.
				md5Str.append(value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		md5Str.append(AppConfig.appKey);
		String md5ResultString = SecurityUtils.getMD5Str(md5Str.toString());
		try {
			urlBuilder.append("sign").append("=").append(URLEncoder.encode(md5ResultString, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		content = null;
		try {
			// Returns null if encryption throws, so callers may receive null.
			content = LDes3.encode(urlBuilder.toString().trim(), key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public static String inputStreamToString(InputStream in) {
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = reader.readLine();
			while (line != null) {
				// readLine strips line terminators and lines are joined without separators, so
				// "a\nb" becomes "ab". The platform default charset is used.
				builder.append(line);
				line = reader.readLine();
			}
			return builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only after an IOException, so a read failure yields an empty string.
		return "";
	}

	public static String clearBom(String value) {
		String BOM = "\ufeff";
		// Removes only one leading U+FEFF. A null value throws NullPointerException.
		if (value.startsWith(BOM)) {
			return value.substring(1);
		}
		return value;
	}
}
