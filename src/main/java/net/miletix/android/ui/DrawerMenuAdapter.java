/*
 * Supplies the rows of a drawer menu from a list of DrawerMenuItem, drawing each as one of five
 * row kinds. getItemViewType picks the kind by checking rules in a fixed order, and getView
 * inflates the matching layout and fills it. Each row kind except the divider keeps a holder in
 * the view's tag, so recycled views skip repeated findViewById lookups. The item list must be set
 * through setMenuItems before the list asks for rows, because getCount reads it directly.
 */
package net.miletix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.miletix.android.R;
import net.miletix.android.model.DrawerMenuItem;

public class DrawerMenuAdapter extends BaseAdapter {

    /**
     * These five values must stay within 0 to 4, since getViewTypeCount returns 5 and ListView
     * uses the type as an index into its pools of recycled views.
     */
    private static final int TYPE_ITEM_PRIMARY = 0;

    private static final int TYPE_ITEM_SECONDARY = 1;
    private static final int TYPE_DIVIDER = 2;
    private static final int TYPE_SUBCATEGORY = 3;
    private static final int TYPE_CATEGORY = 4;
    /**
     * Null until setMenuItems is called; until then getCount throws a NullPointerException.
     */
    private List<DrawerMenuItem> mItems;
    private LayoutInflater mLayoutInflater;

    public DrawerMenuAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // divider type item
        return getItemViewType(position) != TYPE_DIVIDER;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so the first match wins. For example, an item with id 7 is a
        // divider whatever its type, and an item of type 0 is primary even when it has a category
        // with parent 0.
        if(getItem(position).getId() == 7)
            return TYPE_DIVIDER;
        if (getItem(position).getType() == 0)
            return TYPE_ITEM_PRIMARY;
        if (getItem(position).getCategory()!=null && getItem(position).getCategory().getParent() == 0) // level0
            return TYPE_CATEGORY;
        if (getItem(position).getCategory()!=null && getItem(position).getCategory().getParent() != 0) // level1, level2, level3 ...
            return TYPE_SUBCATEGORY;
        return TYPE_ITEM_SECONDARY;
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the menu items' own ids rather than positions.
        return getItem(position).getId();
    }

    public void setMenuItems(List<DrawerMenuItem> items) {
        // The list is kept by reference, so later edits to it appear only after
        // notifyDataSetChanged is called again.
        mItems = items;
        notifyDataSetChanged();

    }

    public List<DrawerMenuItem> getMenuItems() {
        return mItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSecondary holderSecondary;
        ViewHolderCategory categoryHolder;
        ViewHolderSubcategory subcategoryHolder;
        // Dividers are inflated fresh on every call, and the recycled view is ignored because it
        // carries no holder.
        if (getItemViewType(position) == TYPE_DIVIDER)
            return mLayoutInflater.inflate(R.layout.list_item_divider, parent, false);

        else if (getItemViewType(position) == TYPE_ITEM_PRIMARY) {
            // ListView passes back only views of the same row type, so a non-null convertView here
            // already carries a ViewHolderPrimary tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_drawer_primary, parent, false);
                ViewHolderPrimary holderPrimary = new ViewHolderPrimary(convertView);
                convertView.setTag(holderPrimary);
            }
            ViewHolderPrimary holderPrimary = (ViewHolderPrimary) convertView.getTag();
            holderPrimary.title.setText(getItem(position).getTitle());
            holderPrimary.notifCount.setText(String.valueOf(getItem(position).getNotifCount()));
            // INVISIBLE rather than GONE keeps the badge's space, so titles stay aligned whether
            // the count is 0 or not.
            holderPrimary.notifCount
                    .setVisibility(getItem(position).getNotifCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        } else if(getItemViewType(position) == TYPE_CATEGORY) {  // top-level categories
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_category_drawer, parent, false);
                categoryHolder = new ViewHolderCategory(convertView);
                convertView.setTag(categoryHolder);
            }

            categoryHolder = (ViewHolderCategory) convertView.getTag();

            categoryHolder.title.setText(getItem(position).getTitle());
        } else if(getItemViewType(position) == TYPE_SUBCATEGORY) {  // subcategories
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_subcategory_drawer, parent, false);
                subcategoryHolder = new ViewHolderSubcategory(convertView);
                convertView.setTag(subcategoryHolder);
            }

            subcategoryHolder = (ViewHolderSubcategory) convertView.getTag();

            subcategoryHolder.title.setText(getItem(position).getTitle());
        } else {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_drawer, parent, false);
                holderSecondary = new ViewHolderSecondary(convertView);
                convertView.setTag(holderSecondary);
            }
            holderSecondary = (ViewHolderSecondary) convertView.getTag();
            holderSecondary.title.setText(getItem(position).getTitle());
            // A zero icon id hides the icon with GONE, which frees its space in the row.
            holderSecondary.icon.setVisibility(getItem(position).getIconResId() == 0 ? View.GONE : View.VISIBLE);
            holderSecondary.icon.setImageResource(getItem(position).getIconResId());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row kinds that getItemViewType can return.
        return 5;
    }

    /**
     * Inherits the title and count lookups, and adds the icon used by secondary rows.
     */
    static class ViewHolderSecondary extends ViewHolderPrimary {

        public ImageView icon;

        public ViewHolderSecondary(View view) {
            super(view);
            icon = view.findViewById(R.id.list_item_drawer_icon);
        }

    }

    static class ViewHolderPrimary {
        /**
         * Filled by getView for primary rows; secondary rows reuse only the title.
         */
        public TextView title;
        public TextView notifCount;

        public ViewHolderPrimary(View view) {
            title = view.findViewById(R.id.list_item_drawer_title);
            notifCount = view.findViewById(R.id.tv_notif_count);
        }

    }

    static class ViewHolderCategory extends ViewHolderSubcategory { // no need different tag since both contain title only

        public ViewHolderCategory(View view) {
            super(view);
        }

    }

    /**
     * Looks up the title by its own id, tv_category_title, which differs from the id the
     * drawer-item holders use.
     */
    static class ViewHolderSubcategory {
        public TextView title;

        public ViewHolderSubcategory(View view) {
            title = view.findViewById(R.id.tv_category_title);
        }

    }
}
