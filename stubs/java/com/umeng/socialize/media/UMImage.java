/*
 * Stand-in for the umeng share SDK's image (the SDK is served by no registry): only the
 * constructor album.AlbumDetailActivity calls. The stand-in's share is plain text, so the image
 * address is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
