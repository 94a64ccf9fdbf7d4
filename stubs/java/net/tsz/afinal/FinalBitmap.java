// Stand-in for afinal's FinalBitmap (not served by any registry): the image loader's entry point.
// The code only creates one (UiClientDetails) and never asks it to show an image, so create() is
// all there is; the screens show their images through com.example.testimageloader.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}
}
