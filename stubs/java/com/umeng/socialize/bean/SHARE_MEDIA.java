/*
 * Stand-in for the umeng share SDK's platform list (the SDK is served by no registry): only the
 * platforms that album.AlbumDetailActivity offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA
}
