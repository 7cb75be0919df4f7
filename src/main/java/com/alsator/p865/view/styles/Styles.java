/*
 * Static style values shared by every view. Sizes are given in dp or sp and converted to pixels on
 * every call, using the system display metrics, so they follow the device density and the font
 * scale. color1 and color2 are the only mutable state: static fields with defaults, replaced
 * through their setters. Image files are decoded downsampled to the size that is needed.
 */
package com.alsator.p865.view.styles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.alsator.p865.view.controls.CustomView;

import java.io.File;

/**
 * The app's colours, fonts and sizes; color1 and color2 come from the loaded language.
 */
public class Styles {
    /**
     * Holds this default until setColor1 is called. Views read the new value only when they call
     * color1 again; views styled earlier keep the old int.
     */
    private static int _color1 = Color.rgb(30, 60, 110);
    private static int _color2 = Color.rgb(230, 120, 20);

    public static int ConvertDPToPX(int dp) {
        // Rounds to the nearest pixel: 10dp at density 2.625 is 26.25, which gives 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static float ConvertSPToPX(float sp) {
        // Not rounded, since text sizes are set as float pixels; 15sp at density 3 and font scale
        // 1 gives 45.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static int color1() {
        return _color1;
    }

    public static void setColor1(int color) {
        _color1 = color;
    }

    public static int color2() {
        return _color2;
    }

    public static void setColor2(int color) {
        _color2 = color;
    }

    public static int colorGray() {
        return Color.rgb(200, 200, 200);
    }

    public static int colorTextAlternative1() {
        return Color.rgb(110, 110, 110);
    }

    public static int colorTextDefault() {
        return Color.rgb(30, 30, 30);
    }

    public static int colorWhite() {
        return Color.WHITE;
    }

    public static Typeface fontDefault() {
        return Typeface.DEFAULT;
    }

    public static Typeface fontMedium() {
        // Typeface.create falls back to a system default when the family is missing from the
        // device.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface fontName1() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface fontName2() {
        return Typeface.DEFAULT;
    }

    public static float fontSize1() {
        return ConvertSPToPX(22);
    }

    public static float fontSize3() {
        return ConvertSPToPX(18);
    }

    public static float fontSize4() {
        return ConvertSPToPX(11);
    }

    public static float fontSizeDefault() {
        return ConvertSPToPX(15);
    }

    public static int heightDefault1() {
        return ConvertDPToPX(50);
    }

    public static int marginDefault() {
        return ConvertDPToPX(10);
    }

    public static int marginSeparator() {
        return ConvertDPToPX(1);
    }

    public static Bitmap getBitmapFromFile(String path, CustomView.Size size) {
        // A null path returns null instead of failing in the File constructor.
        return path != null ? getBitmapFromFile(new File(path), size) : null;
    }

    /**
     * Decodes the image file, scaled down by powers of two while it stays at least the given
     * size; null when the file is missing or no image.
     */
    public static Bitmap getBitmapFromFile(File file, CustomView.Size size) {
        // A missing file returns null. A file that is not an image also ends in null, from
        // decodeFile.
        if (!file.exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sampleSize = 1;
        // Doubles sampleSize while the next halving still meets the target in both dimensions. For
        // 4000x3000 and a target of 500x500 it goes 1 to 2 (2000x1500), then to 4 (1000x750), and
        // stops before 8 because 375 is below 500, leaving 4. A zero or negative target, or a
        // failed first pass (outWidth -1), keeps 1.
        while (size.width > 0 && size.height > 0 && options.outWidth / (sampleSize * 2) >= size.width && options.outHeight / (sampleSize * 2) >= size.height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The result is about 1/sampleSize of each side and never smaller than the target.
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
