/*
 * Runs the whole pipeline on one expression: parse, simplify and differentiate in x. It then
 * prints the function, its derivative, its sign and its zeros. The function, the derivative and
 * the sign table go out as PNG files, each closed before its path is printed.
 */
package com.melnebex.math;

import android.graphics.Bitmap;

import com.melnebex.avelmath.Derivator;
import com.melnebex.avelmath.Evaluator;
import com.melnebex.avelmath.Parser;
import com.melnebex.avelmath.Solver;
import com.melnebex.avelmath.impl.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's example: mvn -B test -Dtest=Example -Dexpression="(x-1)/(x+2)".
 * Robolectric is the Android host that hands it a Context.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    @Test
    public void run() throws Exception {
        // With no expression property set, the default is (x−1)/(x+2).
        Expression f = Parser.parse(System.getProperty("expression", "(x-1)/(x+2)"));
        f.simplify();
        // f was simplified first, so the derivative and both sign studies work on the simplified
        // form.
        Expression df = Derivator.derivate(f);
        df.simplify();
        System.out.println("f(x)  = " + f);
        System.out.println("f'(x) = " + df);
        System.out.println("sign of f: " + Evaluator.getSign(f, "x"));
        System.out.println("f(x) = 0 for x in " + Solver.solveEquation(f, Expression.newNumber(0), "x"));

        Drawer drawer = new Drawer(RuntimeEnvironment.getApplication());
        drawer.setColorize(true);
        File dir = new File("target/example");
        // mkdirs creates target/example and any missing parent; its result is not checked.
        dir.mkdirs();
        save(drawer.createBitmap("f", "x", f), new File(dir, "f.png"));
        save(drawer.createBitmap("f'", "x", df), new File(dir, "derivative.png"));
        save(new SignTableDrawer(RuntimeEnvironment.getApplication())
                .createSignTable("f", "x", Evaluator.getSign(f, "x")), new File(dir, "sign-table.png"));
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // The try block closes the stream, so the file is complete before its path is printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
