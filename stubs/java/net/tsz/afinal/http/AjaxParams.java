// Stand-in for afinal's AjaxParams (not served by any registry): the form fields of a FinalHttp
// post. Callers only put files, which are sent as multipart/form-data parts.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	final Map<String, File> files = new LinkedHashMap<String, File>();

	/** 加入一个文件字段; 文件不存在或不可读时抛出 FileNotFoundException */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile() || !file.canRead()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}
}
