/*
 * Turns a JSON string into a JSONObject, first removing a script-style wrapper such as a leading
 * name assignment and a trailing semicolon. parseObject passes its input through formatJson, then
 * wraps org.json's JSONException in CommonException. Null or blank input is also rejected with
 * CommonException, and every step logs through CommonParser's logger.
 */
package com.garlavo.common.parser;

import com.garlavo.common.error.CommonException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	////////////////////////////////////////////////////////////////////////
	///                                                                  ///
	///                     Basic Json Parse Method                      ///
	///                                                                  ///
	////////////////////////////////////////////////////////////////////////
	
	public static JSONObject parseObject(String json) {
		CommonParser.getLogger().info("JSONParser parseObjectFromJSON -> json:{}", json);
		try {
			return new JSONObject(formatJson(json));
		} catch (JSONException e) {
			CommonException exception = new CommonException(e);
			CommonParser.getLogger().info("JSONParser parseObjectFromJSON -> throw parser exception.", exception);
			throw exception;
		}
	}
	
	@SuppressWarnings("ConstantConditions")
	public static String formatJson(String json) {
		CommonParser.getLogger().info("JSONParser formatJSJSON -> json:{}", json);
		if(json == null) {
			CommonException e = new CommonException("JSON data cannot be null.");
			CommonParser.getLogger().warn("JSONParser formatJSJSON -> json string is NULL!!!", e);
			throw e;
		} else {
			int length;
			if((length = (json = json.trim()).length()) <= 0) {
				CommonException e = new CommonException("JSON data cannot be empty.");
				CommonParser.getLogger().warn("JSONParser formatJSJSON -> json string is EMPTY!!!", e);
				throw e;
			}
			
			// Look for a leading "name =" assignment before any JSON content starts
			int index = -1;
			// Stops at the first '=', '{', single quote or double quote; only an '=' found before
			// the others marks a prefix. Example: in "var x = {\"a\":1};" the '=' is found at 6,
			// and the result is {"a":1}.
			for(int i = 0; i < length; i++) {
				char c = json.charAt(i);
				if(c == '=') {
					index = i;
					break;
				} else if(c == '{' || c == '\'') {
					break;
				} else if(c == '\"') {
					index = -1;
					break;
				}
			}
			
			if(index >= 0) {
				// Keeps the text after the '=' and drops at most one trailing semicolon.
				String formatted = json.substring(index + 1).trim();
				if(formatted.endsWith(";")) {
					formatted = formatted.substring(0, formatted.length() - 1).trim();
				}
				
				if(formatted.length() >= 0) {
					return formatted;
				}
			}
			
			// With no prefix found, the trimmed input is returned unchanged.
			CommonParser.getLogger().info("JSONParser formatJSJSON -> formatted string:{}", json);
			return json;
		}
	}
}
