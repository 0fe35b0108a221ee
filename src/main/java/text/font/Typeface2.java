package text.font;

/**
 * The typeface that a TextStyle carries.
 */
public class Typeface2 {
}
