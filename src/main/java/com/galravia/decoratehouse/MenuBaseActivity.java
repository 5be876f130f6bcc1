/*
 * Adds a pop-up category menu to activities that extend this class. showPopupWindow inflates the
 * menu layout, wires each entry to a handler, and shows the menu as a drop-down anchored to the
 * given view. Most handlers start StoreListActivity with a fixed category id and display name as
 * extras; the album entry starts WorksListActivity instead. Every handler then dismisses the
 * pop-up through the shared popupWindow field. That field is only set inside showPopupWindow, so
 * calling a handler before the menu has been shown throws NullPointerException.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galravia.decoratehouse.utils.CommonUtils;

public class MenuBaseActivity extends BaseActivity {

    /**
     * Replaced on every showPopupWindow call; the handlers dismiss whichever window it holds last.
     */
    PopupWindow popupWindow;

    /**
     * Starts the works list with no extras, then closes the menu once the new screen has been
     * requested.
     */
    protected void MenuAlbumOnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, WorksListActivity.class);
        startActivity(intent);
        popupWindow.dismiss();
    }

    /**
     * The category handlers differ only in their extras. The id goes in as a long (148L), so the
     * receiving screen has to read it as a long extra.
     */
    protected void MenuC148OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 148L);
        intent.putExtra("categoryName", "高端设计");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC161OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 161L);
        intent.putExtra("categoryName", "局部装修");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC1OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 1L);
        intent.putExtra("categoryName", "装修设计");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC2OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 2L);
        intent.putExtra("categoryName", "二手房精装");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC3OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 3L);
        intent.putExtra("categoryName", "装修公司");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC51OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 51L);
        intent.putExtra("categoryName", "园艺景观");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void MenuC5OnClick() {
        Intent intent = new Intent();
        intent.setClass(MenuBaseActivity.this, StoreListActivity.class);
        intent.putExtra("categoryId", 5L);
        intent.putExtra("categoryName", "监理");
        startActivity(intent);
        popupWindow.dismiss();
    }

    protected void showPopupWindow(View parent) {

        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // pop-up's WRAP_CONTENT sizes set the menu's size.
        View view = LayoutInflater.from(this).inflate(R.layout.menu_category_small, null);
        view.findViewById(R.id.title_menu_c1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC1OnClick();
            }
        });

        view.findViewById(R.id.title_menu_c2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC2OnClick();
            }
        });
        view.findViewById(R.id.title_menu_c3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC3OnClick();
            }
        });
        view.findViewById(R.id.title_menu_c5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC5OnClick();
            }
        });

        view.findViewById(R.id.title_menu_c148).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC148OnClick();
            }
        });

        view.findViewById(R.id.title_menu_c161).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC161OnClick();
            }
        });

        view.findViewById(R.id.title_menu_c51).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuC51OnClick();
            }
        });

        view.findViewById(R.id.title_menu_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuAlbumOnClick();
            }
        });

        // The final true makes the window focusable, so it takes key focus and the back key
        // dismisses it.
        this.popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        this.popupWindow.setTouchable(true);
        // Returning false consumes no touch, so every event goes on to the window's normal
        // handling.
        this.popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The background drawable frames the menu, and on older platform versions a focusable
        // pop-up also needs one before an outside touch will dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_background));
        //设置菜单PopupWindow显示的位置  
        this.popupWindow.showAsDropDown(parent, 0 - CommonUtils.DipToPx(110), CommonUtils.DipToPx(14));
    }

}
