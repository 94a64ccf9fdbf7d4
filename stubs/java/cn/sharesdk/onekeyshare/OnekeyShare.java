// Stand-in for ShareSDK's OnekeyShare (not served by any registry): the outside service's share
// menu. The caller sets what to share; there are no share platforms here, so the setters keep
// nothing and show() opens nothing and shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
	}

	/** 没有可分享的平台: 不弹出菜单, 也不分享 */
	public void show(Context context) {
	}
}
