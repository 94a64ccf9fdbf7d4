/*
 * Holds one video URL and one image URL string, both null until set; WorkPlaceURLData stores these
 * as its values.
 */
package com.eltavik.emaster.model;

public class WorkPlaceURLDataSub

{
	public WorkPlaceURLDataSub()
	{

	}

	String videoUrl = null;
	String imageUrl = null;

	public String getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(String videoString)
	{
		videoUrl = videoString;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageString)
	{
		imageUrl = imageString;
	}
}
