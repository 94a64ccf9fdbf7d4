// Stand-in for JPush's TagAliasCallback (not served by any registry): told the result of
// JPushInterface.setAlias/setAliasAndTags; code 0 means success.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
