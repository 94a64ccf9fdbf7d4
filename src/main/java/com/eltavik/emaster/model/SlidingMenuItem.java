/*
 * A lazily created single instance that remembers the selected sliding-menu position and a public
 * canLeftFly flag, which starts true.
 */
package com.eltavik.emaster.model;

public class SlidingMenuItem {
	int chooseItem;
	static SlidingMenuItem slidingMenuItem=null;
	
	public boolean canLeftFly=true;
	
	public static SlidingMenuItem getInstance(){
		if(slidingMenuItem==null){
			slidingMenuItem=new SlidingMenuItem();
		}
		return slidingMenuItem;
	}
	
	public void setChooseItem(int position){
		chooseItem=position;
	}
	
	public int getChooseItem(){
		return chooseItem;
	}
	
}
