/*
 * Holds app-wide string constants and ad unit identifiers, plus two helpers that convert between
 * density-independent pixels and screen pixels. Both use the device's densityDpi, with 160 dpi as
 * the baseline where one dp equals one pixel.
 */
package com.zalnovex.speakenglish.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AppConstants {
    public static final String APP_INFO = "SPEAK_EN";
    public static final String APP_FOLDER = "SPEAK_EN";
    public static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.zalnovex.everydayenglish";
    public static final String APP_LINK_PRO = "https://play.google.com/store/apps/details?id=com.zalnovex.everydayenglishpro";
    public static final String KEY = "ANDROID";
    public static final String KEY_DECODE = "YOUR_DECODE_KEY";
    public static final String KEY_API = "YOUR_API_KEY";
    public static final String URL = "http://api-server.example/";
    public static final int NUM_OPEN = 1;

    //----------------- ADS REWART PLUS ----------------------------------------
    public static final String se_f1 = "YOUR_AD_UNIT_ID_F1";
    public static final String se_r1 = "YOUR_AD_UNIT_ID_R1";

    // Convert dp to pixel
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At 320 dpi the factor is 2, so 10 dp becomes 20 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Convert pixel to dp
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi the factor is 3, so 30 px becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }


}
