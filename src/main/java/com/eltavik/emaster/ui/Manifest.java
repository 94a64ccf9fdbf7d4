/*
 * Exposes one custom permission name as the constant Manifest.permission.JPUSH_MESSAGE.
 */
package com.eltavik.emaster.ui;

public final class Manifest {
	
	  public static final class permission {
		public static final String JPUSH_MESSAGE="com.eltavik.emaster.ui.permission.JPUSH_MESSAGE";
	   }
	
}
