/*
 * Turns a list of Category objects into menu rows. Each row is a button showing the category name
 * and an icon chosen by the category id, and it is marked selected when its id equals
 * currentCategoryId. A click passes the row's Category to the OnMenuClickListener given to the
 * constructor. setCurrentCategoryId only stores the id, so the rows change only when the list view
 * calls getView again, for example after notifyDataSetChanged.
 */
package com.galravia.decoratehouse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.galravia.decoratehouse.vo.Category;

import java.util.List;

public class MenuCategoriesAdapter extends BaseAdapter {

    Context context;
    LayoutInflater layoutInflater;
    List<Category> categories;
    /**
     * Matched against each category id with equals, so null leaves every row unselected.
     */
    Long currentCategoryId;
    /**
     * Holds the row bound most recently, as one field shared by all getView calls rather than one
     * per row.
     */
    private ViewHolder holder;
    OnMenuClickListener onMenuClickListener;

    public MenuCategoriesAdapter(Context context, List<Category> categories, OnMenuClickListener onMenuClickListener) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.categories = categories;
        this.onMenuClickListener = onMenuClickListener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Category c = categories.get(position);
        // A recycled view without a holder tag is treated as absent, and a new row is inflated.
        if (null != convertView && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.menu_category_item, null);
            holder = new ViewHolder();
            holder.mCategory = (Button) convertView.findViewById(R.id.menu_category);
            convertView.setTag(holder);
        }
        // The icon is looked up by name on every call, so a recycled row shows its current
        // category's: id 148 gives icon_148. Every category needs such a drawable: getIdentifier
        // returns 0 when none exists, and getDrawable(0) then throws.
        int ic = context.getResources().getIdentifier("icon_" + c.getId(), "drawable", "com.galravia.decoratehouse");
        Drawable drawable = context.getResources().getDrawable(ic);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.mCategory.setCompoundDrawables(drawable, null, null, null);
        // bound on every call so a recycled row reports its current category
        holder.mCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMenuClickListener.onClick(c);
            }

        });
        // Set in both branches, so a recycled row that was selected is cleared. For example, with
        // currentCategoryId 5L only the row whose id equals 5 is selected.
        if (c.getId().equals(currentCategoryId)) {
            holder.mCategory.setSelected(true);
        } else {
            holder.mCategory.setSelected(false);
        }
        holder.mCategory.setText(c.getName());
        return convertView;
    }

    public void setCurrentCategoryId(Long currentCategoryId) {
        this.currentCategoryId = currentCategoryId;
    }

    public static class ViewHolder {
        private Button mCategory;
    }

    public interface OnMenuClickListener {
        public void onClick(Category category);
    }

}
