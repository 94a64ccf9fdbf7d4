/*
 * Keeps process-wide static state that any caller can read and change: UploadFile objects keyed by
 * string, two DownloadfileApadter references, and separate upload and download lists, each holding
 * groups of MyFile.
 */
package com.eltavik.emaster.file;

import com.eltavik.emaster.adapter.DownloadfileApadter;
import com.eltavik.emaster.model.MyFile;
import com.eltavik.emaster.util.UploadFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileMap {
	public static Map<String, UploadFile> map=new HashMap<String, UploadFile>();
	public static DownloadfileApadter upAdadtered;
	public static DownloadfileApadter downadAdadtered;
	public static List<List<MyFile>> uploadfilelist=new ArrayList<List<MyFile>>();
	public static List<List<MyFile>> downloadfilelist=new ArrayList<List<MyFile>>();
}
