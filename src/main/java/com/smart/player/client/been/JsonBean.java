/*
 * Builds a JSONObject from a map, returning null rather than throwing if construction fails.
 */
package com.smart.player.client.been;

import java.util.Map;

import org.json.JSONObject;

public class JsonBean {

	public static JSONObject getJson(Map<String, Object> map) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(map);
		} catch (Exception e) {

		}
		return jsonObject;
	}
}
