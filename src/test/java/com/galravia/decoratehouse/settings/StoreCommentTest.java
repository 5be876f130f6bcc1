/*
 * Tests of the store comment screen for booking 1002 of store "2". They cover picking photos
 * through PhotoPickerActivity, deleting one in PhotoPreviewActivity, and uploading the rest; the
 * rating choice; the content counter; a picker result that asks for permission; and a failed
 * upload tried again. Before each test a user is registered and two 40x30 PNG files are written,
 * and their paths fill the static images list. FakeMedia serves those paths to the picker's media
 * query, and FileBitmapFactory lets the screen decode those files as a device would.
 * myLatestComment reads back the first comment the server lists for this user, to check what was
 * uploaded.
 */
package com.galravia.decoratehouse.settings;

import static com.galravia.decoratehouse.settings.MyListsTest.bind;
import static com.galravia.decoratehouse.settings.MyListsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.galravia.decoratehouse.AppTestBase;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.PhotoPickerActivity;
import com.galravia.decoratehouse.photopicker.PhotoPreviewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

@Config(shadows = StoreCommentTest.FileBitmapFactory.class)
public class StoreCommentTest extends AppTestBase {

	/**
	 * Static so that FakeMedia, which Robolectric builds, can read the paths the current test
	 * created.
	 */
	private static ArrayList<String> images;

	@Before
	public void twoImages() throws Exception {
		DecorateApplication.getInstance().register("13900000000");
		images = new ArrayList<>(Arrays.asList(png("a.png", 0xFFFF0000), png("b.png", 0xFF0000FF)));
	}

	@Test
	public void picksTwoDeletesOneInPreviewAndUploadsTheOther() throws Exception {
		// Registers FakeMedia under the "media" authority, the MediaStore authority, and grants
		// the image permission, so the picker's query is answered with the two test files.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Robolectric.buildContentProvider(FakeMedia.class).create("media");
		StoreCommentActivity comment = start(StoreCommentActivity.class, booking());
		RecyclerView cells = comment.findViewById(R.id.recycler_view);
		// With no pictures, cell 0 is the add cell, and tapping it starts the picker for a result.
		bind(cells, 0).performClick();
		IntentForResult toPicker = shadowOf(comment).getNextStartedActivityForResult();
		PhotoPickerActivity picker = start(PhotoPickerActivity.class, toPicker.intent);
		GridView grid = picker.findViewById(R.id.photopicker_grid);
		// Grid positions 1 and 2 are picked, and the order of selection matches images, a then b.
		for (int i = 1; i <= 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.photopicker_image).performClick();
		}
		picker.findViewById(R.id.photopicker_done).performClick();
		shadowOf(comment).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(images, comment.pictures);
		// Two image cells plus the add cell, which now sits at position 2 with view type 1.
		assertEquals(3, cells.getAdapter().getItemCount());
		assertNotNull(((ImageView) bind(cells, 1)).getDrawable());
		assertEquals(1, cells.getAdapter().getItemViewType(2));

		// Cell 0 is now the first picture, so tapping it opens the preview instead of the picker.
		bind(cells, 0).performClick();
		IntentForResult toPreview = shadowOf(comment).getNextStartedActivityForResult();
		PhotoPreviewActivity preview = start(PhotoPreviewActivity.class, toPreview.intent);
		preview.findViewById(R.id.photopicker_delete).performClick();
		shadowOf(comment).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		// Deleting in the preview removes picture a, leaving only b, and the grid shrinks to one
		// image and the add cell.
		assertEquals(images.subList(1, 2), comment.pictures);
		assertEquals(2, cells.getAdapter().getItemCount());

		((EditText) comment.findViewById(R.id.comment_content)).append("很好");
		comment.findViewById(R.id.comment_commit).performClick();
		waitFor("the upload", comment::isFinishing);
		assertEquals("1002", shadowOf(comment).getResultIntent().getStringExtra("bookingId"));
		assertEquals(1, myLatestComment().getJSONArray("commentPictureList").length());
		// A picture within 800x600 is uploaded at its own size.
		try (InputStream in = new URL(myLatestComment().getJSONArray("commentPictureList").getString(0)).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(40, uploaded.getWidth());
			assertEquals(30, uploaded.getHeight());
		}
	}

	@Test
	public void ratingCounterRefusalsPermissionAndFailedUploadRetried() throws Exception {
		StoreCommentActivity comment = start(StoreCommentActivity.class, booking());
		android.view.View root = comment.findViewById(android.R.id.content);
		// The rating names are filled in asynchronously, hence the wait before reading them.
		waitFor("rating names", () -> "好评".equals(text(root, R.id.comment_good_text)));
		assertEquals("中评", text(root, R.id.comment_medium_text));
		assertEquals("差评", text(root, R.id.comment_poor_text));
		// Choosing the poor rating selects its image and clears the good rating.
		comment.findViewById(R.id.comment_poor).performClick();
		assertTrue(comment.findViewById(R.id.comment_poor_image).isSelected());
		assertFalse(comment.findViewById(R.id.comment_good_text).isSelected());

		comment.findViewById(R.id.comment_commit).performClick();
		assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.comment_content)).append("开工晚了");
		// Four characters typed out of 200 leaves 196, which the counter shows.
		assertEquals("196", text(root, R.id.comment_content_limit));

		bind(comment.findViewById(R.id.recycler_view), 0).performClick();
		IntentForResult toPicker = shadowOf(comment).getNextStartedActivityForResult();
		// RESULT_PERMISSION from the picker makes the screen start it again for a result.
		// Answering that second start with RESULT_OK and the SELECTED_PHOTOS list adds both
		// images.
		shadowOf(comment).receiveResult(toPicker.intent, PhotoPickerActivity.RESULT_PERMISSION, null);
		IntentForResult again = shadowOf(comment).getNextStartedActivityForResult();
		shadowOf(comment).receiveResult(again.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", images));

		DecorateApplication.SERVER = "http://127.0.0.1:1";
		comment.findViewById(R.id.comment_commit).performClick();
		// A failed upload shows a toast and keeps the screen open, so the same commit can be tried
		// again.
		waitFor("the failure", () -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(comment.isFinishing());
		DecorateApplication.SERVER = server.baseUrl();
		comment.findViewById(R.id.comment_commit).performClick();
		waitFor("the upload", comment::isFinishing);
		JSONObject mine = myLatestComment();
		// The retried upload carries the typed text, the poor rating's name and both pictures.
		assertEquals("开工晚了", mine.getString("commentContent"));
		assertEquals("差评", mine.getString("commentTitleName"));
		assertEquals(2, mine.getJSONArray("commentPictureList").length());
	}

	public static class FakeMedia extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			// The columns are whatever projection the caller asks for. Each row supplies two
			// values, a path and then a MIME type, so the projection must name exactly two columns
			// or addRow rejects the row.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : images) {
				cursor.addRow(new Object[] {path, "image/png"});
			}
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
	}

	/** decodeFile as on a device, through decodeStream, which sets outMimeType. */
	@Implements(BitmapFactory.class)
	public static class FileBitmapFactory extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeFile(String path, BitmapFactory.Options options) {
			// Any failure to open or decode the file returns null instead of a Bitmap.
			try (InputStream in = new FileInputStream(path)) {
				return decodeStream(in, null, options);
			} catch (Exception e) {
				return null;
			}
		}
	}

	private static Intent booking() {
		return new Intent().putExtra("bookingId", "1002").putExtra("storeId", "2").putExtra("storeName", "原木空间设计");
	}

	/**
	 * Writes a 40x30 bitmap filled with one colour as a PNG file in the app cache and returns its
	 * path. At that size it falls within the 800x600 bound, so it is uploaded unscaled.
	 */
	private static String png(String name, int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private JSONObject myLatestComment() throws Exception {
		try (InputStream in = new URL(server.baseUrl() + "/resource/decoratehouse/my/comment?mobile=13900000000").openStream()) {
			// Entry 0 of myCommentList is taken as the comment just uploaded.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("myCommentList").getJSONObject(0);
		}
	}
}
