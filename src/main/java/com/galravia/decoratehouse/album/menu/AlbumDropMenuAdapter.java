/*
 * Builds the three drop-down filter panels for an album list (decoration style, room type and room
 * region) from fixed label arrays. Each pick is reported to the OnFilterDoneListener as the menu
 * position, the chosen label and that label's index. Menu count and titles come from the titles
 * array passed in. The style panel also shows a count per style taken from styleCount. That map is
 * read only when the panel is built, so setStyleCount must run before getView(0) for the counts to
 * appear.
 */
package com.galravia.decoratehouse.album.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galravia.dropdownmenu.adapter.MenuAdapter;
import com.galravia.dropdownmenu.interfaces.OnFilterDoneListener;
import com.galravia.dropdownmenu.interfaces.OnFilterItemClickListener;
import com.galravia.dropdownmenu.typeview.SingleListView;
import com.galravia.dropdownmenu.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumDropMenuAdapter implements MenuAdapter {

    private final Context mContext;

    private String[] titles;

    private OnFilterDoneListener onFilterDoneListener;

    private Integer style = -1;
    private Integer type = -1;
    private Integer region = -1;
    /**
     * Maps a style label to its count; a label missing from the map shows as 0.
     */
    Map<String, Integer> styleCount = new HashMap<String, Integer>();

    /**
     * Array order decides the reported index: each label's index is its position minus one, so the
     * leading "all" entry reports -1.
     */
    String[] decorationStyleArray = { "全部风格", "现代简约", "美式", "中式", "法式", "地中海", "混搭", "欧式", "田园", "LOFT", "低调奢华", "日式", "其它" };
    String[] roomTypeArray = { "全部房型", "一房", "两房", "三房", "四房", "复式", "平层公寓", "别墅", "其它" };
    String[] roomRegionArray = { "全部区域", "客厅", "餐厅", "卧室", "书房", "厨房", "卫生间", "阳台露台", "其它" };

    public AlbumDropMenuAdapter(Context context, String[] titles, OnFilterDoneListener onFilterDoneListener) {
	mContext = context;
	this.titles = titles;
	this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
	return titles.length;
    }

    @Override
    public String getMenuTitle(int position) {
	return titles[position];
    }

    @Override
    public int getBottomMargin(int position) {
	// Every panel gets the same 140 dp bottom margin, converted to pixels for this context.
	return UIUtil.dp(mContext, 140);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
	// For positions 0 to 2 a new panel replaces this child; for any other position, including 3,
	// the existing child at that index is returned as is.
	View view = parentContainer.getChildAt(position);

	switch (position) {
	case 0:
	    view = createDecorationStyleMenuView();
	    break;
	case 1:
	    view = createRoomTypeMenuView();
	    break;
	case 2:
	    view = createRoomRegionMenuView();
	    break;
	case 3:
	    break;
	}

	return view;
    }

    /**
     * 区域
     */
    private View createRoomRegionMenuView() {
	SingleListView<String> singleListView = new AlbumMenuSingleListView<String>(this.mContext)
		.adapter(new SimpleTextAdapter(null, mContext) {
		    @Override
		    public String provideItemText(String item) {
			return item;
		    }

		}).onItemClick(new OnFilterItemClickListener<String>() {
		    @Override
		    public void onItemClick(String item) {
			// the first entry ("all") maps to -1
			int index = -1;
			// Index grows once for each label before the match, so "全部区域" gives -1, "客厅" gives 0
			// and "其它" gives 7; a label not in the array ends at 8, the array length minus one.
			for (String string : roomRegionArray) {
			    if (string.equals(item)) {
				break;
			    }
			    index++;
			}

			onFilterDone(2, item, index);
		    }
		});

	List<String> dataList = new ArrayList<String>();
	for (String string : roomRegionArray) {
	    dataList.add(string);
	}

	singleListView.setList(dataList, -1);

	return singleListView;
    }

    /**
     * 房型
     */
    private View createRoomTypeMenuView() {
	SingleListView<String> singleListView = new AlbumMenuSingleListView<String>(this.mContext)
		.adapter(new SimpleTextAdapter(null, mContext) {
		    @Override
		    public String provideItemText(String item) {
			return item;
		    }

		}).onItemClick(new OnFilterItemClickListener<String>() {
		    @Override
		    public void onItemClick(String item) {
			// Same scan as the region panel: "全部房型" gives -1, "一房" gives 0, "其它" gives 7, and an
			// unknown label gives 8.
			int index = -1;
			for (String string : roomTypeArray) {
			    if (string.equals(item)) {
				break;
			    }
			    index++;
			}

			onFilterDone(1, item, index);
		    }
		});

	List<String> dataList = new ArrayList<String>();
	for (String string : roomTypeArray) {
	    dataList.add(string);
	}

	singleListView.setList(dataList, -1);

	return singleListView;
    }

    /**
     * 装修风格
     */
    private View createDecorationStyleMenuView() {

	SingleListView<StatisticsText> singleListView = new DecorationStyleSingleListView<StatisticsText>(this.mContext)
		.adapter(new StatisticsTextAdapter(null, mContext))
		.onItemClick(new OnFilterItemClickListener<StatisticsText>() {
		    @Override
		    public void onItemClick(StatisticsText item) {
			// With 13 style labels, "全部风格" gives -1, "其它" gives 11, and an unknown label gives 12.
			int index = -1;
			for (String string : decorationStyleArray) {
			    if (string.equals(item.getText())) {
				break;
			    }
			    index++;
			}

			onFilterDone(0, item.getText(), index);
		    }
		});

	List<StatisticsText> dataList = new ArrayList<StatisticsText>();
	for (String string : decorationStyleArray) {
		// For example, styleCount {"美式": 5} makes that row read "5套" and every other row read
		// "0套".
		Integer statistics = 0;
		if (styleCount.containsKey(string)) {
			statistics = styleCount.get(string);
		}

	    dataList.add(StatisticsText.createInstance(string, "" + statistics + "套"));
	}

	singleListView.setList(dataList, -1);

	return singleListView;
    }

    /**
     * The index is sent as a string; with no listener the pick is dropped.
     */
    private void onFilterDone(int position, String posText, int index) {
	if (onFilterDoneListener != null) {
	    onFilterDoneListener.onFilterDone(position, posText, "" + index);
	}
    }

	/**
	 * Replaces the whole map; only style panels built after this call show the new counts.
	 */
	public void setStyleCount(Map<String, Integer> styleCount) {
		this.styleCount = styleCount;
	}
}
