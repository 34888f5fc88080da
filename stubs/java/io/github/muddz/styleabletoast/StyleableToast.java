package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for StyleableToast (not served here): a plain toast of the text; the style is not applied. */
public final class StyleableToast {
    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int style) {
        return new StyleableToast(Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
