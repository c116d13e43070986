/*
 * Drawer row that implements Checkable by painting its background: a checked row takes a highlight
 * colour and is marked selected, an unchecked row goes transparent. The colour comes from a
 * resource unless the layout supplies the first CheckableLayout styleable attribute.
 */
package net.miletix.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import net.miletix.android.R;

public class CheckableDrawerItemLayout extends LinearLayout implements Checkable {

    boolean checked;
    int checkedColor;

    public CheckableDrawerItemLayout(Context context) {
        this(context, null);
    }

    public CheckableDrawerItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableDrawerItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        checkedColor = context.getResources().getColor(R.color.drawer_item_selected);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CheckableLayout, 0, 0);
            // Index 0 is the first attribute of the CheckableLayout styleable; when absent, the
            // resource colour read above is kept.
            checkedColor = a.getInt(0, checkedColor);
            a.recycle();
        }


    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Selected state follows checked so child views with state-based drawables change along
        // with the background.
        this.setBackgroundColor(checked ? checkedColor : Color.TRANSPARENT);
        this.setSelected(checked);
    }

    @Override
    public void toggle() {
        // Same effect as setChecked with the inverted value.
        this.checked = !this.checked;
        this.setBackgroundColor(checked ? checkedColor : Color.TRANSPARENT);
        this.setSelected(checked);
    }


}
