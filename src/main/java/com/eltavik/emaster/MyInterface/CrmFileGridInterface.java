/*
 * Declares one callback, clickGridItem, which receives an id, a name, an Info, a StringModel list,
 * a position and a type.
 */
package com.eltavik.emaster.MyInterface;

import com.eltavik.emaster.MyImgView.Info;
import com.eltavik.emaster.model.StringModel;

import java.util.List;

public interface CrmFileGridInterface {
	public void clickGridItem(String id,String name,Info info,List<StringModel> list,int pos,int type);
}
