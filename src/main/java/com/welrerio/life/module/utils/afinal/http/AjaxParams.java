/*
 * Collects form fields and files for FinalHttp.post in insertion order, so the body sends them in
 * the order they were put. A repeated key replaces the earlier value.
 */
package com.welrerio.life.module.utils.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/** form fields of a POST; a File makes it multipart */
public class AjaxParams {

	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	public final Map<String, File> files = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		fields.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		files.put(key, file);
	}
}
