/*
 * Serializable model of one client follow-up record: text, voice clip and its length, address,
 * location, device, tag, creator, like and comment counts, and attachments held as JSON strings.
 * String fields start as "" and every String setter ignores null, so those getters return ""
 * rather than null when a value is missing. Several getters substitute display defaults: 未知 for a
 * missing address or device, "" for a missing voice value, and 0 for an unparseable voice length.
 * The attachment and image lists are built lazily from their JSON strings on the first read that
 * finds them empty.
 */
package com.eltavik.emaster.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClientRecord implements Serializable {
    String id="",date="",Address="",voive="",voicetime="",content="",name="",tag="",fileJson="",CreatorId="",Location="",Device="",imgJson="";
    int commentsum=0,praisesum=0;
    /**
     * Each list starts empty, which is what tells getFileList and getImgList to parse the matching
     * JSON string.
     */
    List<StringModel> fileList=new ArrayList<>();
    List<StringModel> imgList=new ArrayList<>();
    boolean ispraise=false;
    public ClientRecord(){}
    public ClientRecord(String content, int commentsum, int praisesum, String name) {
        this.content = content;
        this.commentsum=commentsum;
        this.praisesum = praisesum;
        this.name = name;
    }
    public ClientRecord(String id, String date, String address, String voive, String voicetime, boolean ispraise, String content, int commentsum, int praisesum, String name,String tag, String creatorId) {
        this.id = id;
        this.date = date;
        Address = address;
        this.voive = voive;
        this.voicetime = voicetime;
        this.ispraise = ispraise;
        this.content = content;
        this.commentsum=commentsum;
        this.praisesum = praisesum;
        this.name = name;
        this.tag = tag;
        CreatorId = creatorId;
    }

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        if(creatorId !=null){
            CreatorId = creatorId;
        }
    }


    public  String getImgJson(){return  imgJson;}
    public void setImgJson(String json){
        if(json !=null)
        {
            imgJson=json;
        }
    }
    /**
     * A non-empty list is returned as is. Otherwise imgJson is read as an array of objects, with
     * Thumb stored in each item's id and Path in its name. For example,
     * [{"Thumb":"t.jpg","Path":"p.jpg"}] gives one item with id "t.jpg" and name "p.jpg". While
     * the list stays empty, each call parses again.
     */
    public List<StringModel> getImgList(){
        if(imgList.size()>0){
            return imgList;
        }
        try {
            JSONArray json=new  JSONArray(getImgJson());
            for(int i=0;i<json.length();i++){
                StringModel s=  new  StringModel();
                System.out.println(json.getString(i));
                s.setId(json.getJSONObject(i).getString("Thumb"));
                s.setName(json.getJSONObject(i).getString("Path"));
                imgList.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgList;
    }
    /**
     * A non-empty list set here stops getImgList from parsing imgJson.
     */
    public  void  setImgList( List<StringModel> sList)
    {
        if(sList !=null)
        {
            imgList=sList;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {

        if(id !=null){
            this.id = id;
        }
    }

    public String getDate() {
        return date;
    }


    public void setDate(String date) {

        if(date !=null){
            this.date = date;
        }
    }

    public String getAddress() {
        // Null, empty or the literal text "null" all show as 未知.
        return (Address !=null  && !Address.equals("") && !"null".equals(Address)? Address : "未知");
    }

    public void setAddress(String address) {

        if(address !=null){
            Address = address;
        }
    }

    public String getVoive() {
        // Only null and the literal "null" become ""; any other text, including "", is returned
        // unchanged.
        return (voive !=null && !"null".equals(voive) ? voive : "");
    }

    public void setVoive(String voive) {

        if(voive !=null){
            this.voive = voive;
        }
    }

    public int getVoicetime() {
        try {
            // The length may arrive with decimals and is truncated, so "12.8" gives 12; null, ""
            // or text that does not parse gives 0.
            return (voicetime !=null && !"".equals(voicetime)) ? (int) Double.parseDouble(voicetime) : 0;
        }catch (Exception e){
            return 0;
        }
    }

    public void setVoicetime(String voicetime) {

        if(voicetime !=null){
            this.voicetime = voicetime;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {

        if(content !=null) {
            this.content = content;
        }
    }
    public int getCommentsum() {
        return commentsum;
    }

    public void setCommentsum(int commentsum) {
        this.commentsum = commentsum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {

        if(name !=null) {
            this.name = name;
        }
    }

    public boolean isIspraise() {
        return ispraise;
    }

    public void setIspraise(boolean ispraise) {
        this.ispraise = ispraise;

    }

    /**
     * Raises only the local like count by one; nothing is sent to a server here.
     */
    public void plustop(){
        praisesum+=1;

    }

    /**
     * Raises only the local comment count by one.
     */
    public void pluscomment(){
        commentsum+=1;

    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        if(tag !=null){
            this.tag = tag;
        }
    }

    public String getLocation() {
        return  Location;
    }
    public void setLocation(String location){
        if(location !=null){
            this.Location=location;
        }
    }
    public String getDevice(){
        // Same rule as getAddress: null, "" or "null" show as 未知.
        return  (Device !=null && !Device.equals("") && !Device.equals("null") ? Device : "未知");
    }
    public void setDevice(String device){

        if(device !=null){
            this.Device=device;
        }
    }

    public String getFileJson() {
        return fileJson;
    }

    public void setFileJson(String fileJson) {
        if(fileJson !=null){
            this.fileJson = fileJson;
        }
    }

    //返回文件列表，列表为空时从fileJson解析
    public List<StringModel> getFileList(){
        if(fileList.size()>0){
            return fileList;
        }
        try {
            JSONArray json=new  JSONArray(getFileJson());
            for(int i=0;i<json.length();i++){
                StringModel s=  new  StringModel();
                System.out.println(json.getString(i));
                s.setName(json.getJSONObject(i).getString("Path"));
                fileList.add(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Replaces the list outright; a non-empty list here makes getFileList skip parsing fileJson.
     */
    public void setFileList(List<StringModel> fileList) {
        this.fileList = fileList;
    }
    @Override
    public  String  toString(){
        // Includes only the id, so two records with equal ids print the same.
        return  "\nClientRecord{"+
                "id='" + id+'}';

    }

}
