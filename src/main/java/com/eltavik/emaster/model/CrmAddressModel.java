/*
 * Plain holder of seven string fields with no methods.
 */
package com.eltavik.emaster.model;

public class CrmAddressModel {

	String Id;
	String EnName;
	String Name;
	String Job;
	String Depart;
	String OwnerId;
	String Com;

}
