/*
 * Turns the recognized vCard text into separate contact fields and returns them to the caller as
 * intent extras under result code 2019. The text is split into BEGIN:VCARD…END:VCARD blocks, and a
 * set of line patterns runs against each block. For each field only the first matching line in the
 * block is used. finish() does not stop the loop, so every block calls setResult again and the
 * last block's fields are the ones returned. If no block is found, no result is set and the screen
 * stays open.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.eltavik.emaster.base.BaseUi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiAddCardForResult extends BaseUi {
	String vcf;
	TextView textView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_result);
		vcf = getIntent().getStringExtra("result_vcf");
        textView = (TextView)findViewById(R.id.vcard_details);
        	handleVCardByRegex();
	}

	private void handleVCardByRegex() {
		//以VCARD为基准
		Pattern line = Pattern.compile("(?ms)^BEGIN:VCARD$.+?^END:VCARD$"); 
		//获取姓名行    
		Pattern name = Pattern.compile("(?m)^FN;(.+):([^;\\r\\n]*)*$"); 
		//获取单个姓和名的行  
		Pattern name3 = Pattern.compile("(?m)^N;(.+):([^;\\r\\n]*)(?:;([^;\\r\\n]+))*.*$");  
		//移动电话 
		Pattern cell = Pattern.compile("(?m)^TEL;(TYPE=)?(CELL|PREF).*:([\\(\\)\\d-_\\+]{1,20})$"); 
		//办公电话
		Pattern officePhone = Pattern.compile("(?m)^TEL;(TYPE=)?WORK.*:([\\(\\)\\d-_\\+]{1,20})$"); 
		//家庭电话
		Pattern otherPhone = Pattern.compile("(?m)^TEL;(TYPE=)?HOME.*:([\\(\\)\\d-_\\+]{1,20})$");
		 //FAX
		 Pattern fax = Pattern.compile("(?m)^TEL;(TYPE=)?WORK;FAX:([\\(\\)\\d-_\\+]{1,20})$"); 
		 //邮箱
		Pattern emailPattern = Pattern.compile("(?m)^EMAIL(.{1,100})$"); 
		//地址
		Pattern addressPattern = Pattern.compile("(?m)^ADR([^:]+):(.+)$"); 
		//公司
		Pattern ORG = Pattern.compile("(?m)^ORG([\\s\\S]*)*$"); 
		//网址
		Pattern URL = Pattern.compile("(?m)^URL(.{1,100})$");
		 
		 Matcher m1 = line.matcher(vcf); 
		while(m1.find()){ 
			String content= m1.group(0); 
			 //姓名行  
			  Matcher m2 = name.matcher(content); 
			  String nameString=null;
			   if(m2.find()){  
				   // The name is whatever follows the last colon, e.g. "FN;CHARSET=UTF-8:Ann Lee"
				   // gives "Ann Lee".
				   nameString = m2.group(0).substring(m2.group(0).lastIndexOf(":")+1).trim(); 
			   }  
			   //手机电话  
			  String cellString="";
			  Pattern p = cell;
			  m2 = p.matcher(content); 
			  if(m2.find()){
				  // Group 3 holds the number; groups 1 and 2 are the optional "TYPE=" and the CELL
				  // or PREF token.
				  cellString = m2.group(3);  
			  }
			  String  orgStr=null;
			  m2=ORG.matcher(content);//ORG  
			  if(m2.find()){    
				  // Cutting at the first colon drops the parameters that come before it.
				  orgStr = m2.group(0).substring(m2.group(0).indexOf(":")+1);  
				  // Keeps only the first ORG component; a value with no semicolon is kept whole.
				  if(orgStr.indexOf(";") >= 0)
				  orgStr = orgStr.substring(0,orgStr.indexOf(";")); 
			   }    
			   String  addressStr="";
				  m2=addressPattern.matcher(content);//地址  
				  if(m2.find()){ 
					  // Group 2 keeps every address component with its separators, e.g.
					  // "ADR;WORK:;;Main St;Town" gives ";;Main St;Town".
					  addressStr = m2.group(2);  
				   }   
				  String  emailStr="";
				  m2=emailPattern.matcher(content);//EMAIL  
				  if(m2.find()){    
				    	emailStr=m2.group(0).substring(m2.group(0).lastIndexOf(":")+1).trim();
				   }   
				  String  otherStr="";  
				  m2=officePhone.matcher(content);//办公电话  
				  if(m2.find()){ 
					  // WORK.* also accepts a WORK;FAX line, so the first TEL;WORK line of any
					  // kind in the block becomes the work phone.
					  otherStr = m2.group(0).substring(m2.group(0).lastIndexOf(":")+1).trim(); 
				   } 
				  String  faxStr="";  
				  m2=fax.matcher(content);//FAX 
				  if(m2.find()){  
					  faxStr = m2.group(0).substring(m2.group(0).indexOf(":")+1).trim(); 
				   }  
				  String  urlStr="";  
				  m2=URL.matcher(content);//URL 
				  if(m2.find()){  
					  urlStr = m2.group(0).substring(m2.group(0).indexOf(":")+1).trim(); 
				   }   
	  // This intent only carries the fields back through setResult; UiNewAddress is not started
	  // here.
	  Intent intent = new Intent(this, UiNewAddress.class);
	  
	  // name and org stay null when their pattern finds nothing, while every other field defaults
	  // to "".
	  intent.putExtra("name", nameString);
	  intent.putExtra("cellphone", cellString);
	  intent.putExtra("org", orgStr);
	  intent.putExtra("addr", addressStr);
	  intent.putExtra("email", emailStr);
	  intent.putExtra("workphone", otherStr);
	  intent.putExtra("fax", faxStr);
	  intent.putExtra("url", urlStr);
	  
      // 2019 is the result code UiAddCard checks before passing the data up to its own caller.
      setResult(2019, intent);
	  finish();
		 }
	} 
}
