// Stand-in for the card scanner's OpenApiParams (not served by any registry): the options of a
// recognition request (language, whether to return the cropped card image, whether the scanner
// app should offer to save the card), sent along as intent extras.
package com.intsig.openapilib;

public class OpenApiParams {

	private String recognizeLanguage = "";
	private boolean returnCropImage;
	private boolean saveCard;

	public void setRecognizeLanguage(String language) {
		this.recognizeLanguage = language;
	}

	public void setReturnCropImage(boolean returnCropImage) {
		this.returnCropImage = returnCropImage;
	}

	public void setSaveCard(boolean saveCard) {
		this.saveCard = saveCard;
	}

	String getRecognizeLanguage() {
		return recognizeLanguage;
	}

	boolean isReturnCropImage() {
		return returnCropImage;
	}

	boolean isSaveCard() {
		return saveCard;
	}
}
