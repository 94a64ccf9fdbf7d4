// Stand-in for ShareSDK's ShareContentCustomizeCallback (not served by any registry): lets the
// caller change the content per platform before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
