/*
 * Hosts a left-side sliding menu drawer behind a subclass's content and routes menu taps to other
 * screens. A subclass calls setViewContent, and optionally setTitleContent, before this class's
 * onCreate runs. onCreate then applies the theme and custom-title request, attaches the drawer
 * around the content layout and wires the menu entries. Store-category entries open
 * StoreListActivity with a category id and display name, and the album entry opens
 * WorksListActivity, all for a result under SECOND_PAGE. The settings entry opens SettingActivity
 * without requesting a result, and the home entry closes this screen.
 */
package com.galravia.decoratehouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class SideMenuBaseFragmentActivity extends BaseFragmentActivity {
	/**
	 * Request code passed to startActivityForResult by every menu entry that opens a list screen.
	 */
	public static int SECOND_PAGE = 10086;
	private MenuDrawer mDrawer;

	/**
	 * Layout resource ids. viewContent becomes the drawer's content. A non-null titleContent
	 * switches the window to a custom title bar using that layout.
	 */
	private Integer titleContent, viewContent;
	private Activity activity;

	private View mMenuHome, mMenuC1, mMenuC2, mMenuC3, mMenuC5, mMenuC148,
			mMenuAlbum, mMenuSetting;

	/**
	 * Gives the drawer 80% of the display width in pixels, using integer math: for example, 1080
	 * px gives 1080 * 80 / 100 = 864.
	 */
	private Integer getMenuSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels * 80 / 100;
	}

	/**
	 * Must run after setMenuView has inflated R.layout.menu_category, because findViewById here
	 * would find none of these entries earlier.
	 */
	private void initMenuContent() {
		mMenuHome = findViewById(R.id.side_menu_home);
		mMenuHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuHomeOnClick();
			}
		});
		mMenuC1 = findViewById(R.id.side_menu_c1);
		mMenuC1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuC1OnClick();
			}
		});
		mMenuC2 = findViewById(R.id.side_menu_c2);
		mMenuC2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuC2OnClick();
			}
		});
		mMenuC3 = findViewById(R.id.side_menu_c3);
		mMenuC3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuC3OnClick();
			}
		});
		mMenuC5 = findViewById(R.id.side_menu_c5);
		mMenuC5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuC5OnClick();
			}
		});
		mMenuC148 = findViewById(R.id.side_menu_c148);
		mMenuC148.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuC148OnClick();
			}
		});
		mMenuAlbum = findViewById(R.id.side_menu_album);
		mMenuAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuAlbumOnClick();
			}
		});
		mMenuSetting = findViewById(R.id.side_menu_setting);
		mMenuSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuSettingOnClick();
			}
		});
	}

	protected void MenuAlbumOnClick() {
		Intent albumList = new Intent();
		albumList.setClass(activity, WorksListActivity.class);
		// Launched from the stored activity reference, so onActivityResult of this activity
		// receives SECOND_PAGE.
		activity.startActivityForResult(albumList, SECOND_PAGE);
	}

	protected void MenuC148OnClick() {
		Intent storeList = new Intent();
		storeList.setClass(activity, StoreListActivity.class);
		// The category id goes in as a long literal, so StoreListActivity must read it as a long
		// extra.
		storeList.putExtra("categoryId", 148l);
		storeList.putExtra("categoryName", "高端设计");
		activity.startActivityForResult(storeList, SECOND_PAGE);
	}

	protected void MenuC1OnClick() {
		Intent storeList = new Intent();
		storeList.setClass(activity, StoreListActivity.class);
		storeList.putExtra("categoryId", 1l);
		storeList.putExtra("categoryName", "装修设计");
		activity.startActivityForResult(storeList, SECOND_PAGE);
	}

	protected void MenuC2OnClick() {
		Intent storeList = new Intent();
		storeList.setClass(activity, StoreListActivity.class);
		storeList.putExtra("categoryId", 2l);
		storeList.putExtra("categoryName", "二手房精装");
		activity.startActivityForResult(storeList, SECOND_PAGE);
	}

	protected void MenuC3OnClick() {
		Intent storeList = new Intent();
		storeList.setClass(activity, StoreListActivity.class);
		storeList.putExtra("categoryId", 3l);
		storeList.putExtra("categoryName", "装修公司");
		activity.startActivityForResult(storeList, SECOND_PAGE);
	}

	protected void MenuC5OnClick() {
		Intent storeList = new Intent();
		storeList.setClass(activity, StoreListActivity.class);
		storeList.putExtra("categoryId", 5l);
		storeList.putExtra("categoryName", "监理");
		activity.startActivityForResult(storeList, SECOND_PAGE);
	}

	protected void MenuHomeOnClick() {
		// Home closes this screen and plays a slide animation instead of starting a new activity.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void MenuSettingOnClick() {
		Intent settingList = new Intent();
		settingList.setClass(activity, SettingActivity.class);
		startActivity(settingList);
	}

	public MenuDrawer getSideMenu() {
		return mDrawer;
	}

	public Integer getTitleContent() {
		return titleContent;
	}

	public Integer getViewContent() {
		return viewContent;
	}

	/**
	 * Handle the onCreate() when extends activity;<br>
	 * 处理继承后的OnCreate事件；<br>
	 */
	protected void initActivity(Bundle savedInstanceState) {
		// Calls super.onCreate here, so any override must keep this call. The theme and
		// requestWindowFeature calls must come before the drawer sets the content view.
		super.onCreate(savedInstanceState);
		if (titleContent != null) {
			setTheme(R.style.AppTheme);
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
	}

	/**
	 * Init Side Menu
	 */
	public void initSideMenu(Bundle savedInstanceState) {
		// MENU_DRAG_WINDOW places the drawer around the whole window. TOUCH_MODE_FULLSCREEN lets a
		// swipe anywhere open it.
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT,
				MenuDrawer.MENU_DRAG_WINDOW);
		mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
		mDrawer.setDropShadowSize(0);
		// Fails if setViewContent was not called before onCreate, because the Integer is unboxed
		// here.
		mDrawer.setContentView(viewContent);
		mDrawer.setMenuView(R.layout.menu_category);
		mDrawer.setMenuSize(getMenuSize());
		initMenuContent();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu and leaves the activity only when the menu is already
		// closed.
		if (getSideMenu().isMenuVisible()) {
			getSideMenu().closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Stored before the menu is wired because the click handlers start activities through this
		// reference.
		activity = this;
		initActivity(savedInstanceState);
		initSideMenu(savedInstanceState);
		// Applied after initSideMenu has set the content, since a custom title can only be filled
		// in once a content view exists.
		if (titleContent != null)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleContent);
	}

	@Override
	public void onResume() {
		// Closes the menu without animation, so a screen returned to from a menu entry shows its
		// content rather than the open drawer.
		mDrawer.closeMenu(false);
		super.onResume();
	}

	public void setTitleContent(Integer titleContent) {
		this.titleContent = titleContent;

	}

	public void setViewContent(Integer viewContent) {
		this.viewContent = viewContent;
	}
}
