package net.renvonia.common.util;

import android.content.Context;
import android.widget.Toast;

/** Short toasts; the Ex forms replace the toast they showed last instead of queueing behind it. */
public class ToastUtil {
    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastEx(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLongEx(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
