/*
 * Shows an error message as a long-lasting snackbar on the given view, with a red background.
 */
package net.miletix.android.utils;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {

    public static void showErrorSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.rgb(0xc6, 0x28, 0x28));
        snackbar.show();
    }
}
