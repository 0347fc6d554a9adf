/*
 * Static helpers for screen size, string checks, starting activities and services, and reading a
 * file path from a content Uri. The extras variants build a Bundle and pass through
 * startActivityWithExtras. As a result, every launch that builds its own Intent adds the flag
 * value 65536. startActivityForResultWithIntent sends the caller's Intent unchanged.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class ActivityUtils {
    public static int getScreenHeight(Activity show) {
        DisplayMetrics dm = new DisplayMetrics();
        // Gives the pixel size the default display reports in its current orientation.
        show.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenWidth(Activity atyShow) {
        DisplayMetrics dm = new DisplayMetrics();
        atyShow.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static boolean isEmpty(CharSequence name) {
        // True for null, empty or whitespace-only text and for the literal "null". So " " and
        // "null" give true, while " null " gives false, because only the blank check trims.
        return name == null || "".equals(name.toString().trim()) || "null".equals(name);
    }

    public static void startActivity(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(65536);
        context.startActivity(intent);
    }

    public static void startActivityForResultWithIntent(Activity context, Intent intent, int reqCode) {
        context.startActivityForResult(intent, reqCode);
    }

    public static void startActivityClassForResult(Activity context, Class<?> clazz, int reqCode) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(65536);
        context.startActivityForResult(intent, reqCode);
    }

    /**
     * Same launch as startActivityClassForResult, but it also passes maxCnt under "key_max", the
     * key ImagePicker uses for its limit.
     */
    public static void startActivityForResultWithMax(Activity context, Class<?> target, int reqCode, int maxCnt) {
        Intent intent = new Intent(context, target);
        intent.putExtra("key_max", maxCnt);
        intent.addFlags(65536);
        context.startActivityForResult(intent, reqCode);
    }

    public static void startActivityWithExtras(Context context, Class<?> destination, Bundle extras) {
        Intent intent = new Intent(context, destination);
        intent.putExtras(extras);
        intent.addFlags(65536);
        context.startActivity(intent);
    }

    public static void startActivityWithIntExtra(Context context, Class<?> destination, String extraName, int param) {
        Bundle bundle = new Bundle();
        bundle.putInt(extraName, param);
        startActivityWithExtras(context, destination, bundle);
    }

    public static void startActivityWithStringExtra(Context context, Class<?> destination, String extraName, String extraValue) {
        Bundle bundle = new Bundle();
        bundle.putString(extraName, extraValue);
        startActivityWithExtras(context, destination, bundle);
    }

    public static void startService(Context context, Class<?> service) {
        context.startService(new Intent(context, service));
    }

    public static String getPathFromUri(Context context, Uri contentUri) {
        // Asks the resolver for the single "_data" column. The method expects a non-null cursor
        // with at least one row, and it reads only the first row.
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, null, null, null);
        try {
            cursor.moveToNext();
            return cursor.getString(cursor.getColumnIndex("_data"));
        } finally {
            cursor.close();
        }
    }

    public static void stopService(Context context, Class<?> service) {
        context.stopService(new Intent(context, service));
    }
}
