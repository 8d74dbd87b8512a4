/*
 * Reads game settings from a JSON file and exposes them through CocosGameConfig. Missing keys fall
 * back to defaults. Subpackage and plugin entries are converted into Bundles of string values by
 * toBundle.
 */
package com.cocos.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.storage.FileUtils;

import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an implement of CocosGameConfig reading json file.
 */
public class JsonGameConfig implements CocosGameConfig {
	private JSONObject config;

	/**
	 * Package-private; an empty object makes every accessor return its default.
	 */
	JsonGameConfig() {
		this.config = new JSONObject();
	}

	/**
	 * A missing path, a missing file, and unparsable JSON each raise a different exception type.
	 * The parse failure shows up as readJson returning null.
	 */
	public JsonGameConfig(String path) throws Exception {
		if(TextUtils.isEmpty(path)) {
			throw new InvalidParameterException("path is empty");
		} else if(!FileUtils.exists(path)) {
			throw new FileNotFoundException(path);
		}

		this.config = FileUtils.readJson(path);
		if(this.config == null) {
			throw new JSONException(path);
		}
	}

	@Override
	public String deviceOrientation() {
		// Defaults to "landscape" when the key is missing.
		return this.config.optString("deviceOrientation", "landscape");
	}

	@Override
	public boolean showStatusBar() {
		return this.config.optBoolean("showStatusBar", false);
	}

	@Override
	public String runtimeVersion() {
		return this.config.optString("runtimeVersion", "");
	}

	@Override
	public Bundle[] subpackages() {
		JSONArray items = this.config.optJSONArray("subpackages");
		if(items == null) {
			// A missing or non-array "subpackages" gives an empty array, never null.
			return new Bundle[]{};
		}
		
		ArrayList<Bundle> bundles = new ArrayList<>();
		for(int i=0; i<items.length(); i++) {
			bundles.add(this.toBundle(items.optJSONObject(i)));
		}

		return bundles.toArray(new Bundle[]{});
	}

	@Override
	public Bundle[] plugins() {
		JSONObject object = this.config.optJSONObject("plugins");
		if(object == null) {
			return new Bundle[]{};
		}

		ArrayList<Bundle> bundles = new ArrayList<>();
		Iterator<String> iterator = object.keys();
		while(iterator.hasNext()) {
			// Only the values of "plugins" become Bundles. The plugin keys themselves are dropped,
			// and the order follows JSONObject's key iteration.
			bundles.add(this.toBundle(object.optJSONObject(iterator.next())));
		}

		return bundles.toArray(new Bundle[]{});
	}

	private Bundle toBundle(JSONObject object) {
		Bundle bundle = new Bundle();
		Iterator<String> iterator = object.keys();
		String key;
		while(iterator.hasNext()) {
			key = iterator.next();
			// optString stringifies numbers and booleans, so every Bundle value is a String.
			bundle.putString(key, object.optString(key));
		}
		return bundle;
	}
}
