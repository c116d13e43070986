/*
 * A plain holder for one navigation drawer row: id, title, row type and optional icon, badge count
 * and category. The category constructor fixes id and type to the constants below, so category
 * rows can be told apart by either field.
 */
package net.miletix.android.model;

/**
 * One row of the navigation drawer. Ids 0, 4, 5 and 6 are actions and 7 is a divider; type 0 is
 * a primary row, so category rows take id -1 and type 2.
 */
public class DrawerMenuItem {

    /**
     * Kept private, so other code can only create category rows through the (title, category)
     * constructor.
     */
    private static final int ID_CATEGORY = -1;
    private static final int TYPE_CATEGORY = 2;

    private int id;
    private String title;
    private int type;
    private int iconResId;
    /**
     * Starts at 0 in every constructor and is changed only through setNotifCount.
     */
    private int notifCount;
    private Category category;

    /**
     * Leaves title null and type 0, with no icon or category.
     */
    public DrawerMenuItem(int id) {
        this.id = id;
    }

    public DrawerMenuItem(int id, String title, int type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public DrawerMenuItem(int id, String title, int iconResId, int type) {
        this(id, title, type);
        this.iconResId = iconResId;
    }

    public DrawerMenuItem(String title, Category category) {
        this(ID_CATEGORY, title, TYPE_CATEGORY);
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Category getCategory() {
        return category;
    }

    public int getNotifCount() {
        return notifCount;
    }

    public void setNotifCount(int notifCount) {
        this.notifCount = notifCount;
    }
}
