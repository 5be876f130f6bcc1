/*
 * Checks the store detail screen against the test server's store 1: its header and mark toggle,
 * and the screens opened from its logo, promotion, comments and albums. open waits until the mark
 * button shows and the album grid has an adapter before any click. follow checks the target class
 * of each started Intent and then starts it, so a chain of screens is walked one Intent at a time.
 */
package com.galravia.decoratehouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galravia.decoratehouse.db.MarkDB;

import org.junit.Test;

public class StoreDetailTest extends AppTestBase {

	// The header and a logged-out mark: the shown count moves by one each way, MarkDB follows.
	@Test
	public void markChangesShownCountByOne() {
		StoreDetailActivity a = open(1);
		TextView count = a.findViewById(R.id.store_mark);
		assertEquals("筑梦家装饰", ((TextView) a.findViewById(R.id.store_name)).getText().toString());
		assertEquals("3", count.getText().toString());
		// The first click adds store 1 to MarkDB and raises the count from 3 to 4; the second
		// click removes it and brings the count back to 3.
		a.findViewById(R.id.mark).performClick();
		assertEquals("4", count.getText().toString());
		assertNotNull(new MarkDB(a).find(1L));
		a.findViewById(R.id.mark).performClick();
		assertEquals("3", count.getText().toString());
		assertNull(new MarkDB(a).find(1L));
	}

	// Logo, promotion, comments and an album open their screens, which show the store's data.
	@Test
	public void opensIntroducePromotionCommentsAndAlbum() {
		StoreDetailActivity a = open(1);
		a.findViewById(R.id.store_logo).performClick();
		Activity introduce = follow(a, StoreIntroduceActivity.class);
		waitFor("the introduction", () -> shown(introduce.findViewById(R.id.layout_introduce)));
		assertEquals("筑梦家装饰成立于2014年，拥有设计师三十余名，自有施工队伍，材料透明，工期有保障。",
				((TextView) introduce.findViewById(R.id.store_introduce)).getText().toString());

		a.findViewById(R.id.layout_promotion).performClick();
		Activity promotion = follow(a, StorePromotionActivity.class);
		waitFor("the promotion", () -> shown(promotion.findViewById(R.id.layout_promotion)));

		a.findViewById(R.id.layout_comment).performClick();
		RecyclerView comments = follow(a, CommentActivity.class).findViewById(R.id.store_comments);
		waitFor("the comments", () -> comments.getAdapter().getItemCount() == 11);

		GridView albums = a.findViewById(R.id.store_album);
		// open already waited for the grid's adapter, so the count is read without waiting again.
		assertEquals(11, albums.getAdapter().getCount());
		albums.getAdapter().getView(0, null, albums).performClick();
		// The album Intent is followed through the Intent overload, which skips the storeId check;
		// only its albumId, 101, is tested.
		Intent toAlbum = nextStarted(a);
		assertEquals(101L, toAlbum.getLongExtra("albumId", 0));
		AlbumActivity album = (AlbumActivity) follow(toAlbum, AlbumActivity.class);
		GridView pictures = album.findViewById(R.id.album_pictures);
		waitFor("the album's pictures", () -> pictures.getAdapter().getCount() == 3);
		assertEquals("江景三居", ((TextView) album.findViewById(R.id.title)).getText().toString());
		// Clicking position 2 must open the gallery on the third picture, with all three pictures
		// passed as images.
		pictures.performItemClick(null, 2, 2);
		Intent gallery = nextStarted(album);
		assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertTrue(gallery.getStringExtra("current").endsWith("/img/a101-3.png"));
		assertEquals(3, gallery.getStringArrayExtra("images").length);
	}

	// Without an introduction image or a promotion, both screens show their empty views.
	@Test
	public void missingIntroductionAndPromotionShowEmptyViews() {
		// On the test server store 6 has no introduction image and store 3 no promotion, so both
		// screens must fall back to their empty views.
		Activity introduce = start(StoreIntroduceActivity.class, new Intent().putExtra("storeId", 6L));
		Activity promotion = start(StorePromotionActivity.class, new Intent().putExtra("storeId", 3L));
		waitFor("the empty views", () -> shown(introduce.findViewById(R.id.layout_empty)) && shown(promotion.findViewById(R.id.layout_empty)));
		// Neither content layout may show while its empty view is shown.
		assertFalse(shown(introduce.findViewById(R.id.layout_introduce)) || shown(promotion.findViewById(R.id.layout_promotion)));
	}

	private StoreDetailActivity open(long storeId) {
		StoreDetailActivity a = start(StoreDetailActivity.class, new Intent().putExtra("storeId", storeId));
		GridView albums = a.findViewById(R.id.store_album);
		waitFor("the store", () -> shown(a.findViewById(R.id.mark)) && albums.getAdapter() != null);
		return a;
	}

	/**
	 * Every screen reached from store 1's detail must carry storeId 1. A missing extra reads as 0
	 * and fails the check.
	 */
	private static Activity follow(Activity from, Class<? extends Activity> type) {
		Intent intent = nextStarted(from);
		assertEquals(1L, intent.getLongExtra("storeId", 0));
		return follow(intent, type);
	}

	/**
	 * The target is checked before the Intent is started, so a wrong screen fails here rather than
	 * at a later lookup.
	 */
	private static Activity follow(Intent intent, Class<? extends Activity> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}
}
