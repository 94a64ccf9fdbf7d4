/*
 * Holds one static, process-wide map from string keys to arbitrary objects.
 */
package com.eltavik.emaster.file;

import java.util.HashMap;
import java.util.Map;

public class FileLoadmap {
	public static Map<String, Object> map=new HashMap<String, Object>();
}
