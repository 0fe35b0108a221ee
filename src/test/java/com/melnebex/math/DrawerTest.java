/*
 * Checks the bitmap drawers under Robolectric with native graphics, so bitmaps hold real pixels
 * for the helpers to count. ink counts pixels with any alpha; colored counts pixels whose RGB
 * channels differ. Drawer renders an expression alone or after a function name and variable, and
 * colours only after setColorize(true). SignTableDrawer turns a sign study into a table, and more
 * entries draw wider.
 */
package com.melnebex.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.melnebex.avelmath.Evaluator;
import com.melnebex.avelmath.Parser;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Infinity;
import com.melnebex.avelmath.impl.SignEnsemble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Counts the pixels that are not fully transparent. */
    private static int ink(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if ((bitmap.getPixel(x, y) >>> 24) != 0) count++;
        return count;
    }

    @Test
    public void drawsAnExpressionWithItsName() throws Exception {
        Drawer drawer = new Drawer(context);
        drawer.setColorize(true);
        Expression exp = Parser.parse("(x-1)/(x+2)");
        Bitmap raw = drawer.createRawBitmap(exp);
        Bitmap named = drawer.createBitmap("f", "x", exp);
        assertTrue(raw.getWidth() > 0 && raw.getHeight() > 0 && ink(raw) > 0);
        // f(x) = stands to the left of the same drawing
        assertTrue(named.getWidth() > raw.getWidth());
        assertTrue(ink(named) > ink(raw));
    }

    /** Counts the pixels whose colour is not a grey. */
    private static int colored(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts only if its channels differ, so black, white, greys and fully
                // transparent pixels never count.
                if (Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c)) count++;
            }
        return count;
    }

    @Test
    public void colorsOnlyWhenAsked() throws Exception {
        Drawer drawer = new Drawer(context);
        Expression exp = Parser.parse("2x+1");
        // Without setColorize(true) every pixel must be grey.
        assertEquals(0, colored(drawer.createRawBitmap(exp)));
        drawer.setColorize(true);
        assertTrue(colored(drawer.createRawBitmap(exp)) > 0);
    }

    @Test
    public void drawsInfinityFromItsDrawable() {
        Bitmap bitmap = new Drawer(context).createRawBitmap(new Infinity(false));
        assertTrue(ink(bitmap) > 0);
    }

    @Test
    public void drawsASignTable() throws Exception {
        SignTableDrawer drawer = new SignTableDrawer(context);
        Bitmap table = drawer.createSignTable("f", "x",
                Evaluator.getSign(Parser.parse("(x-1)/(x+2)"), "x"));
        Bitmap single = drawer.createSignTable("g", "x",
                Evaluator.getSign(Parser.parse("x^2+1"), "x"));
        // The fraction's study has a pole, a root and three intervals, and x²+1 has one interval,
        // so the first table is wider.
        assertTrue(table.getWidth() > single.getWidth());
        assertTrue(ink(table) > 0 && ink(single) > 0);
        // ]-1; 1[ lies outside the domain, between two closed ends
        Bitmap gap = drawer.createSignTable("h", "x",
                Evaluator.getSign(Parser.parse("sqrt(x^2-1)"), "x"));
        assertTrue(ink(gap) > 0);
        // A study of a single point, 0 at 1, must still draw.
        assertTrue(ink(drawer.createSignTable("k", "x", SignEnsemble.parse("0 on 1"))) > 0);
    }
}
