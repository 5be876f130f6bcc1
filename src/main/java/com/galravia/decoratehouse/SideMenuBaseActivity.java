/*
 * Base activity that places a subclass's layout inside a left-side sliding drawer holding a
 * category menu. A subclass has to call setViewContent and setTitleContent before this onCreate
 * runs, because onCreate passes viewContent to the drawer and titleContent to the custom title
 * feature. The menu handlers open the store list for a category, the works list, or settings;
 * every one except settings is started for result with SECOND_PAGE. Home finishes this activity
 * with a slide animation. Back presses and onResume close the drawer.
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

public class SideMenuBaseActivity extends BaseActivity {
    /**
     * Layout resource id for the content. It is unboxed when passed to the drawer, so a null value
     * throws.
     */
    private Integer viewContent;
    private Integer titleContent;
    private MenuDrawer mDrawer;
    private Activity activity;
    private View mMenuHome;
    private View mMenuC1;
    private View mMenuC2;
    private View mMenuC3;
    private View mMenuC5;
    private View mMenuC148;
    private View mMenuC161;
    private View mMenuC51;
    private View mMenuAlbum;
    private View mMenuSetting;


    /**
     * The request code used for every screen the menu starts for result.
     */
    public static int SECOND_PAGE = 10086;


    /**
     * 菜单宽度80%
     */
    private Integer getMenuSize() {
        // Returns 80% of the screen width in pixels, rounded down by integer division; for
        // example, 1080 px gives 1080 * 4 / 5 = 864.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels * 4 / 5;
    }

    /**
     * Runs after setMenuView, so the menu entries can be found through the activity.
     */
    private void initMenuContent() {

        mMenuHome = findViewById(R.id.side_menu_home);
        mMenuHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuHomeOnClick();
            }
        });


        mMenuC1 = findViewById(R.id.side_menu_c1);
        mMenuC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC1OnClick();
            }
        });


        mMenuC2 = findViewById(R.id.side_menu_c2);
        mMenuC2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC2OnClick();
            }
        });


        mMenuC3 = findViewById(R.id.side_menu_c3);
        mMenuC3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC3OnClick();
            }
        });
        mMenuC5 = findViewById(R.id.side_menu_c5);
        mMenuC5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC5OnClick();
            }
        });
        mMenuC148 = findViewById(R.id.side_menu_c148);
        mMenuC148.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC148OnClick();
            }
        });

        mMenuC161 = findViewById(R.id.side_menu_c161);
        mMenuC161.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC161OnClick();
            }
        });

        mMenuC51 = findViewById(R.id.side_menu_c51);
        mMenuC51.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuC51OnClick();
            }
        });

        mMenuAlbum = findViewById(R.id.side_menu_album);
        mMenuAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuAlbumOnClick();
            }
        });

        mMenuSetting = findViewById(R.id.side_menu_setting);
        mMenuSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuSettingOnClick();
            }
        });

    }

    protected void MenuAlbumOnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, WorksListActivity.class);
        // Started from this activity with SECOND_PAGE; each category handler below does the same,
        // with its own id and name extras.
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC148OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 148L);
        intent.putExtra("categoryName", "高端设计");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC161OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 161L);
        intent.putExtra("categoryName", "局部装修");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC1OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 1L);
        intent.putExtra("categoryName", "装修设计");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC2OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 2L);
        intent.putExtra("categoryName", "二手房精装");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC3OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 3L);
        intent.putExtra("categoryName", "装修公司");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC51OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 51L);
        intent.putExtra("categoryName", "园艺景观");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    protected void MenuC5OnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, StoreListActivity.class);
        intent.putExtra("categoryId", 5L);
        intent.putExtra("categoryName", "监理");
        activity.startActivityForResult(intent, SECOND_PAGE);
    }

    /**
     * Finishes this activity rather than starting another, so the user returns to the screen
     * beneath it on the stack.
     */
    protected void MenuHomeOnClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Uses plain startActivity, unlike the other entries, so no SECOND_PAGE result comes back from
     * settings.
     */
    protected void MenuSettingOnClick() {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        startActivity(intent);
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
     * BaseActivity's onCreate is called here. requestWindowFeature must run before any content is
     * set, which is why this runs before initSideMenu.
     */
    protected void initActivity(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//使用自定义标题栏
    }

    public void initSideMenu(Bundle savedInstanceState) {
        // BEHIND keeps the menu under the content, which slides aside to reveal it from the left.
        mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_FULLSCREEN);
        // A shadow size of 0 means no shadow is drawn along the content's edge.
        mDrawer.setDropShadowSize(0);
        mDrawer.setContentView(viewContent);
        mDrawer.setMenuView(R.layout.menu_category);
        mDrawer.setMenuSize(getMenuSize());
        initMenuContent();

    }


    @Override
    public void onBackPressed() {
        final MenuDrawer drawer = getSideMenu();
        // An open drawer is closed first; only a back press with the drawer shut reaches
        // BaseActivity.
        if (drawer.isMenuVisible()) {
            drawer.closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        initActivity(savedInstanceState);
        initSideMenu(savedInstanceState);
        // Runs after the drawer has set the content, with the custom title feature already
        // requested in initActivity.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleContent); //标题内容
    }

    @Override
    public void onResume() {
        // Passing false shuts the drawer without animation, so a screen the user returns to never
        // shows the menu still open.
        mDrawer.closeMenu(false);
        super.onResume();
    }

    /**
     * Must be set before onCreate, because the value is read there when the title is applied.
     */
    public void setTitleContent(Integer titleContent) {
        this.titleContent = titleContent;
    }

    public void setViewContent(Integer viewContent) {
        this.viewContent = viewContent;
    }

}
