/*
 * Stand-in for the umeng share SDK's ShareAction (the SDK is served by no registry; no share
 * service is rebuilt). It keeps only the members album.AlbumDetailActivity calls, and open() hands
 * the title, text and target address to the system's share chooser (ACTION_SEND). The platform is
 * then picked in the chooser, not known here, so the listeners get a null SHARE_MEDIA.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private String title = "";
	private String text = "";
	private String targetUrl;
	private UMShareListener[] listeners = {};

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/** The chooser lists whatever can take the text, so the platforms are not used. */
	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	/** A plain-text share carries no image, so the image is not sent. */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listeners = listeners;
		return this;
	}

	public void open() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, targetUrl == null ? text : text + "\n" + targetUrl);
		try {
			if (send.resolveActivity(activity.getPackageManager()) == null) {
				throw new ActivityNotFoundException("no app takes " + Intent.ACTION_SEND);
			}
			activity.startActivity(Intent.createChooser(send, title));
		} catch (ActivityNotFoundException e) {
			for (UMShareListener listener : listeners) {
				listener.onError(null, e);
			}
			return;
		}
		for (UMShareListener listener : listeners) {
			listener.onResult(null);
		}
	}
}
