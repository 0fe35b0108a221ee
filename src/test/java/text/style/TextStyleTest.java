/*
 * Uses Robolectric to check that a TextStyle built from a builder keeps the values set before
 * build(), and that later builder calls do not change it.
 */
package text.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextStyleTest {

    @Test
    public void buildsAStyleThatLaterBuilderChangesLeaveAlone() {
        Typeface typeface = Typeface.create(Typeface.SERIF, Typeface.ITALIC);
        // The assertions below expect setSpacing(3, true) to give letter spacing 3 and
        // strikethrough on.
        TextStyle.Builder builder = new TextStyle.Builder()
                .setBold(true).setSize(14).setLineHeight(2).setTypeface(typeface).setSpacing(3, true);
        TextStyle style = builder.build();
        // If build() shared state with the builder, the checks below would see size 20 and bold
        // false.
        builder.setSize(20).setBold(false);
        assertTrue(style.isBold());
        assertEquals(14, style.getSize());
        assertEquals(2, style.getLineHeight());
        assertSame(typeface, style.getTypeface());
        assertEquals(3, style.getLetterSpacing());
        assertTrue(style.isStrikethrough());
        // The typeface was created as italic, yet the style must still report italic as false.
        assertFalse(style.isItalic());
        assertFalse(style.isUnderlined());
    }
}
