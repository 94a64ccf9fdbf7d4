// Stand-in for ShareSDK's ShareSDK class (not served by any registry): the outside sharing
// service's setup call, which has nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
