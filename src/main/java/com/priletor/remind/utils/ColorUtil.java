/*
 * Colour helpers: tinting a drawable, a darker shade for pressed states, and a lookup from a
 * colour value to a theme colour's name. THEME_COLORS and THEME_COLOR_NAMES are parallel arrays of
 * 24 entries matched by index, so an entry added to one must go into the other at the same place.
 */
package com.priletor.remind.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.priletor.remind.AppController;
import com.priletor.remind.R;

/*
* 颜色工具：着色、主题颜色名字
* */
public class ColorUtil {

    //主题颜色（与DataMgr.ColorStyleList同序）和名字
    private static final int[] THEME_COLORS = {
            R.color.select_color_01, R.color.select_color_02, R.color.select_color_03, R.color.select_color_04,
            R.color.select_color_05, R.color.select_color_06, R.color.select_color_07, R.color.select_color_08,
            R.color.select_color_09, R.color.select_color_10, R.color.select_color_11, R.color.select_color_12,
            R.color.select_color_13, R.color.select_color_14, R.color.select_color_15, R.color.select_color_16,
            R.color.select_color_17, R.color.select_color_18, R.color.select_color_19, R.color.select_color_20,
            R.color.select_color_21, R.color.select_color_22, R.color.select_color_23, R.color.select_color_24};

    private static final String[] THEME_COLOR_NAMES = {
            "靛青", "深蓝", "天蓝", "青色",
            "蓝绿", "绿色", "草绿", "橄榄",
            "橙色", "橘红", "红色", "玫红",
            "紫色", "深紫", "棕色", "蓝灰",
            "深灰", "黑色", "粉色", "墨绿",
            "藏青", "砖红", "咖啡", "金色"};

    //返回着色后的图片，不影响同一资源的其他图片
    public static Drawable tintDrawable(Drawable drawable, int color) {
        // The wrapper lets DrawableCompat apply the tint on every supported platform version;
        // callers must use the returned drawable, not the one they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    //按下时的颜色：R、G、B各减0x13，到0为止，不向别的通道借位
    public static int darker(int color) {
        // Alpha is kept. Example: 0xFF1020FF gives red 0 (0x10 - 0x13 stops at 0), green 0x0D and
        // blue 0xEC.
        return Color.argb(Color.alpha(color), Math.max(Color.red(color) - 0x13, 0),
                Math.max(Color.green(color) - 0x13, 0), Math.max(Color.blue(color) - 0x13, 0));
    }

    //color是颜色值（不是资源ID）；不是主题颜色时返回""
    public static String getColorName(int color) {
        for (int i = 0; i < THEME_COLORS.length; i++) {
            // Resolves each resource on every call; the first theme colour with an equal value
            // wins, so two entries with the same value always give the earlier name.
            if (AppController.getInstance().getResources().getColor(THEME_COLORS[i]) == color) {
                return THEME_COLOR_NAMES[i];
            }
        }
        return "";
    }
}
