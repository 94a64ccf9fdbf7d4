package com.eltavik.emaster.MyInterface;

/**
 * 文件操作接口
 * 上传  下载  删除
 *
 */
public interface AttachInterface {
	/**
	 * Each call must handle a null or missing implementation on the caller side; AttachAdapter
	 * checks for null before calling delAttach.
	 */
	public void downAttach();				//下载附件
	public void delAttach(int pos);			//删除附件
	public void addAttach();				//添加附件
}
