/*
 * Stand-in for the umeng share SDK's listener (the SDK is served by no registry). ShareAction's
 * open() calls onResult or onError; the system chooser reports no cancel, so onCancel is never
 * called by the stand-in.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	void onResult(SHARE_MEDIA share_media);

	void onError(SHARE_MEDIA share_media, Throwable throwable);

	void onCancel(SHARE_MEDIA share_media);
}
