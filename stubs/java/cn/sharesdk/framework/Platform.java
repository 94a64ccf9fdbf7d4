// Stand-in for ShareSDK's Platform (not served by any registry): a share target with a name, and
// the ShareParams handed to ShareContentCustomizeCallback before sharing to it.
package cn.sharesdk.framework;

public class Platform {

	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static class ShareParams {

		private String text;

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return "ShareParams{text=" + text + "}";
		}
	}
}
