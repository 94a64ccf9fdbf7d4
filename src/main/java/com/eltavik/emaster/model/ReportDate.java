/*
 * Process-wide holder for a chosen report date and today's date, both kept as strings and shared
 * through one lazily created instance.
 */
package com.eltavik.emaster.model;

public class ReportDate {
	String chooseDate;//选择的日期
	
	String today;//今天
	
	static ReportDate date;
	
	public static ReportDate getInstance(){
		if(date==null){
			date=new ReportDate();
		}
		return date;
	}
	
	public String getchooseDate(){
		return chooseDate;
	}
	public void setchooseDate(String chooseDate){
		this.chooseDate = chooseDate;
	}
	public String gettoday(){
		return today;
	}
	public void settoday(String today){
		this.today=today;
	}

}
