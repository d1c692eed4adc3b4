/*
 * Collects stateless display helpers: screen and window sizes, dp and pixel conversion, resource
 * lookups, RecyclerView setup, color brightness, window flags, permission and text checks, and a
 * confirm-before-open dialog for profile links. Most methods read resources and the window manager
 * through the application instance rather than a passed context. Their results therefore reflect
 * application-level configuration.
 */
package com.zenrera.evropa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zenrera.europaplustv.EuropaPlusTVApplication;
import com.zenrera.europaplustv.R;
import com.zenrera.evropa.helpers.AnalyticsHelper;
import com.zenrera.evropa.ui.dialog.ConfirmDialog;

import java.lang.reflect.Field;

/**
 * Tool to work with pixels, dp and margin
 */
public class UiUtils {

    private static final String TAG = "UiUtils";

    public static void disableShiftMode(BottomNavigationView view) {
        // The first child is cast straight to the menu view. The private shifting flag is turned
        // off by reflection, and each item is given the same setting. If the field is missing, the
        // error is logged and the items are left unchanged.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Unable to change value of shift mode", e);
        }
    }

    public static Spannable getSpannableOnlineTitle(String scrollingText) {
        Spannable spanScrollingTitle = new SpannableString(scrollingText);
        // Everything before the first en dash turns red. For "Artist – Song" the first piece is
        // "Artist ", which is 7 chars, so the span covers 0..7. With no dash, the whole text is
        // red.
        int redCount = scrollingText.split("–")[0].length();
        spanScrollingTitle.setSpan(new ForegroundColorSpan(Color.RED), 0, redCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanScrollingTitle;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize reports the area available to the app, which can be smaller than the
        // physical panel when system decorations take space.
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    public static float pixelsToDp(float pixel) {
        Resources r = EuropaPlusTVApplication.getApp().getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // The baseline density is 160 dpi, so at 480 dpi the factor is 3 and 90 px becomes 30 dp.
        // The result is not rounded.
        return pixel / (displayMetrics.densityDpi / 160f);
    }

    public static float dpToPixel(float dps) {
        Resources r = EuropaPlusTVApplication.getApp().getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // This is the inverse of pixelsToDp: 16 dp at 480 dpi gives 48 px, returned as an
        // unrounded float.
        return dps * (displayMetrics.densityDpi / 160f);
    }

    public static Resources getResources() {
        return EuropaPlusTVApplication.getApp().getResources();
    }

    public static int getDimensPx(@DimenRes int id) {
        // getDimensionPixelSize rounds to whole pixels and keeps any non-zero size at least 1 px.
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Sets the view height so it keeps the image ratio (height to width).
     * The view width is the window width divided by the column count
     * taken from the given integer resource.
     */
    public static void resizeImageAccoringPicture(View imageView,
                                                  int imageWidth,
                                                  int imageHeight,
                                                  @IntegerRes int id) {

        final int column = getIntegerResource(id);

        // The window width is divided as integers before widening, so the remainder is dropped,
        // and the column count must not be zero. For example, 1080 px, 2 columns and a 1600x900
        // image give 540 × 0.5625 = 303.75, which is set as 303.
        double imageViewWidth = getWindowWidth() / column;

        double ratio = (double) imageHeight / (double) imageWidth;

        imageView.getLayoutParams().height = (int) (imageViewWidth * ratio);
    }

    public static int getIntegerResource(@IntegerRes int resId) {
        return EuropaPlusTVApplication.getApp().getResources().getInteger(resId);
    }

    public static int getWindowWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowmanager = (WindowManager)
                EuropaPlusTVApplication.getApp().getSystemService(Context.WINDOW_SERVICE);
        // Unlike getScreenWidth, this reads the default display metrics through the application
        // instance rather than through a caller's context.
        windowmanager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static void configRecycleView(RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager) {
        // The two-argument form keeps nested scrolling on.
        configRecycleView(recyclerView, layoutManager, true);
    }

    public static void configRecycleView(RecyclerView recyclerView,
                                         RecyclerView.LayoutManager layoutManager,
                                         boolean enableNestedScrolling) {

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter changes never resize the list itself, so
        // callers must keep that true.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(enableNestedScrolling);
    }

    public static boolean isColorDark(int color) {
        // The weights follow the standard luma formula and alpha is ignored. Pure red gives luma
        // 76.2 and darkness 0.70, so it counts as dark. Gray 128 gives darkness 0.498, so it does
        // not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static void addKeepScreenOnToActivity(Activity activity, boolean isEnableKeepScreenOn) {
        if (isEnableKeepScreenOn) {
            // keep the screen from dimming
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void openSocialProfileIfExists(Context context,
                                                 FragmentManager fragmentManager,
                                                 String profileUrl) {

        // The analytics event is sent and the dialog is built even when the URL is empty. Only
        // showing the dialog depends on a non-empty URL, and the viewer intent starts only after
        // confirmation.
        AnalyticsHelper.sendEventClickUserAvatar();
        ConfirmDialog confirmDialog = ConfirmDialog.getInstance("", context.getString(R.string.dialog_show_profile_homepage_message));
        confirmDialog.setOnConfirmListener(isConfirmed -> {
            if (isConfirmed){
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
                context.startActivity(browserIntent);
            }
        });
        if (!TextUtils.isEmpty(profileUrl)) {
            confirmDialog.show(fragmentManager, "ConfirmDialog");
        }
    }

    public static boolean isApiLevelSupported(int apiVersion) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        boolean isApiSupported = false;
        // Equal levels count as supported.
        if (currentapiVersion >= apiVersion) {
            isApiSupported = true;
        }
        return isApiSupported;
    }

    public static boolean isTablet() {

        // The answer comes from a boolean resource, so it follows the resource qualifiers rather
        // than a size measurement.
        return EuropaPlusTVApplication.getApp().getResources().getBoolean(R.bool.is_tablet);
    }

    public static int getScale(int picWidth) {
        Display display = ((WindowManager) EuropaPlusTVApplication.getApp()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // Returns the display width as a percentage of picWidth, truncated, so 1080 px against a
        // 540 px picture gives 200.
        Double val = new Double(width) / new Double(picWidth);
        val = val * 100d;
        return val.intValue();
    }

    public static boolean isHasAllPermissions(Context context, String[] permissions) {
        boolean allGranted = true;

        // Stops at the first permission that is not granted. An empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        return allGranted;
    }

    /**
     * Check if text is withaut any characters, except whitespace chtrs
     *
     * @param text to check
     * @return true if text is empty
     */
    public static boolean isTextEmpty(String text) {
        // Spaces anywhere are removed first, and trim then strips the remaining leading and
        // trailing control characters. So a mix of spaces and tabs counts as empty.
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replace(" ", "").trim());
    }

}
