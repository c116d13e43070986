/*
 * Gson target for the category index response, with a list that is never null.
 */
package net.miletix.android.model;

import java.util.ArrayList;

/**
 * The server's category index.
 */
public class Categories {

    private String status;
    private ArrayList<Category> categories = new ArrayList<>();

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public boolean isStatusOk() {
        // A missing status is null and counts as not ok.
        return "ok".equals(status);
    }
}
