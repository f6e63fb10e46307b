/*
 * Robolectric test of the drawing board that drives it only through clicks and synthetic touch
 * events, then renders the pad into native-mode bitmaps to read pixels back. Picking a colour is a
 * round trip: the painter starts the colour grid for a result, the grid activity is built from the
 * captured intent, and its result is handed back with receiveResult, because Robolectric does not
 * pass results between activities itself. drawAndSave chains that round trip with one stroke and a
 * save. The test then checks the pen size label, the colour, the saved JPEG's pixels and the
 * eraser, undo, redo and clear history.
 */
package com.priletor.remind.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priletor.remind.AppConfig;
import com.priletor.remind.AppTestBase;
import com.priletor.remind.DataMgr;
import com.priletor.remind.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J24: the drawing board with pen, eraser, size, colour, undo, redo, clear and save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterTest extends AppTestBase {

    /**
     * Sends one down, move and up gesture along the line at height y, all with the same down time
     * so the pad sees a single stroke; the move sits at the midpoint, so a stroke from 20 to 200
     * passes through 110.
     */
    static void stroke(View pad, float x1, float y, float x2) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /**
     * Draws the pad into a new bitmap of its current size and reads one pixel; the pad must
     * already be laid out, because createBitmap throws on a zero width or height.
     */
    static int pixel(View pad, int x, int y) {
        Bitmap b = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    /** Draws a line with a chosen colour and size on the board and saves it; returns the file. */
    static String drawAndSave(ActivityPainter p, int colorIndex) {
        p.findViewById(R.id.btn_pen_color_paint).performClick();
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        ActivityColorSelect c = Robolectric.buildActivity(ActivityColorSelect.class, pick.intent).setup().get();
        GridView grid = c.findViewById(R.id.color_grid);
        // Clicks grid cell colorIndex, which must already exist as a child of the grid; the click
        // must also finish the colour page, as the next line checks.
        grid.performItemClick(grid.getChildAt(colorIndex), colorIndex, colorIndex);
        assertTrue(c.isFinishing());
        shadowOf(p).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // The drawing pad is reached as the first child of paint_linear.
        View pad = ((LinearLayout) p.findViewById(R.id.paint_linear)).getChildAt(0);
        stroke(pad, 20, 50, 200);
        p.findViewById(R.id.btn_save_paint).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return shadowOf(p).getResultIntent().getStringExtra("fileName");
    }

    @Test
    public void j24DrawingBoard() {
        loginNewUser();
        ActivityPainter p = Robolectric.buildActivity(ActivityPainter.class).setup().get();
        View pad = ((LinearLayout) p.findViewById(R.id.paint_linear)).getChildAt(0);
        ((SeekBar) p.findViewById(R.id.seekbar_pen_size)).setProgress(19);
        assertEquals("画笔尺寸：20", ((TextView) p.findViewById(R.id.text_pen_size)).getText().toString());

        // Colour page left with back: the pen keeps its colour.
        int before = DataMgr.get().PenColor;
        p.findViewById(R.id.btn_pen_color_paint).performClick();
        IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        ActivityColorSelect c = Robolectric.buildActivity(ActivityColorSelect.class, pick.intent).setup().get();
        c.findViewById(R.id.back_btn).performClick();
        shadowOf(p).receiveResult(pick.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals(before, DataMgr.get().PenColor);

        // ColorStyleList holds colour resource ids; index 5 is the same cell that drawAndSave
        // clicks, so this is the colour the pen should end up with.
        int color = p.getResources().getColor(DataMgr.get().ColorStyleList.get(5));
        String file = drawAndSave(p, 5);
        assertEquals(color, DataMgr.get().PenColor);
        // (100, 50) lies on the stroke from x 20 to x 200 at y 50, while (100, 80) is 30 pixels
        // below it and must stay the white background.
        assertEquals(color, pixel(pad, 100, 50));
        assertEquals(Color.WHITE, pixel(pad, 100, 80));
        assertTrue(file.startsWith(AppConfig.getFullStaticResDir()) && file.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(file);
        assertNotEquals(Color.WHITE, saved.getPixel(100, 50));
        // JPEG compression shifts colours slightly, so the low four bits of each channel are
        // forced on; a near-white pixel such as 0xFFF2F4F1 then equals white.
        assertEquals(Color.WHITE, saved.getPixel(100, 80) | 0x0F0F0F);

        // Eraser over the line, undo, redo, clear.
        p.findViewById(R.id.btn_pen_style_paint).performClick();
        assertEquals("切换到橡皮", lastToast());
        stroke(pad, 20, 50, 200);
        // The eraser paints white over the line at the same point.
        assertEquals(Color.WHITE, pixel(pad, 100, 50));
        p.findViewById(R.id.btn_revoke_paint).performClick();
        assertEquals(color, pixel(pad, 100, 50));
        p.findViewById(R.id.btn_redo_paint).performClick();
        assertEquals(Color.WHITE, pixel(pad, 100, 50));
        p.findViewById(R.id.btn_revoke_paint).performClick();
        p.findViewById(R.id.btn_clean_paint).performClick();
        // After the clear, redo must still leave the point white: neither the undone eraser stroke
        // nor the cleared line may bring the colour back.
        assertEquals(Color.WHITE, pixel(pad, 100, 50));
        p.findViewById(R.id.btn_redo_paint).performClick();
        assertEquals(Color.WHITE, pixel(pad, 100, 50));
    }
}
