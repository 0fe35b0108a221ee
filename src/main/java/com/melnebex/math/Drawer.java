/*
 * Renders an expression tree into an Android Bitmap by drawing each node recursively into its own
 * ExpBitmap, whose baseline is measured up from the bitmap's bottom edge, and then composing the
 * children's bitmaps. Rows of siblings (sums, products, function calls, signs) are joined by
 * alignBitmaps on a shared baseline, while roots, absolute values, powers and fractions are placed
 * by hand. The nesting depth, passed as level, selects the text size and which spacing constants
 * apply. A single Paint is shared by the whole recursion: every draw call sets its text size
 * first, and steps that change skew, typeface, colour or stroke width set them back afterwards.
 * createBitmap lays out "name(var) = expression", and createRawBitmap draws the expression alone.
 */
package com.melnebex.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Function;
import com.melnebex.avelmath.impl.Infinity;

import java.util.ArrayList;
import java.util.List;

/**
 * Graphically draw an expression represented with a tree of {@link Element}.
 */
public class Drawer {

	private static final String TAG = Drawer.class.getSimpleName();
	private static final boolean debug = false;
	private static final int DEBUG_ALPHA = 20;
	/**
	 * These colours are applied only while colourizing is on, because every colour change goes
	 * through setPaintColor.
	 */
	private static final int X_COLOR = 0xff2192a3; 
	private static final int OPERATOR_COLOR = 0xff0b9f06; 
	private static final int FUNCTION_COLOR = 0xffce0602; 
	private static final int PARENTHESIS_COLOR = 0xff2146d5; 
	private static final int NUMBER_COLOR = 0xffff6000; 
	
	/**
	 * Every size field below is static but is reassigned by each constructor, so the context of
	 * the most recently built Drawer decides the layout for all instances.
	 */
	private static int EXPRESSION_SPACE; // horizontal space between equal sign and both expressions
	protected static int EXPRESSION_NAME_SPACE; // horizontal space between f(x) and =
	private static int EQUAL_LENGTH; // length of an = bar
	private static int EQUAL_SPACE; // vertical space between two = bars
	private static int EQUAL_BASELINE; // vertical space between baseline and = bars
	private static int TEXT_SIZE_BIG; // text size at the first level of the expression tree
	private static int TEXT_MIN_SIZE; // minimum text size
	private static int TEXT_SIZE_DIM;
	protected static int LINE_WIDTH;
	private static int FRACTION_SPACE;
	private static int FRACTION_SPACE_SMALL;
	private static int FRACTION_PADDING;
	private static int SUM_SPACE; // horizontal space around a summation sign
	private static int SUM_SPACE_SMALL;
	private static int PRODUCT_SPACE; // horizontal space between product terms
	private static int PRODUCT_SPACE_TIMES; // horizontal space around a "times" sign
	private static int PRODUCT_SPACE_TIMES_SMALL;
	private static int FUNCTION_SPACE; // horizontal space between a function name and its parameter (parenthesis don't include)
	private static int FUNCTION_SPACE_SMALL;
	private static int FUNCTION_SPACE_BEFORE;
	private static int SQRT_PADDING;
	private static int SQRT_SPACE_X;
	private static int SQRT_SPACE_Y;
	private static int SQRT_SPACE_BELOW; //vertical space between baseline and sqrt line
	private static int SQRT_LINE_X;
	private static int SQRT_LINE_WIDTH;
	private static int SQRT_LITTLE_BAR_X;
	private static int POWER_SPACE_Y; // vertical space between the higher point of the exposant and the top of its base
	private static int POWER_SPACE_MIN;
	private static int POWER_SPACE_DIM;
	private static int POWER_SPACE_X; // horizontal space between a power's base and exposant
	private static int POWER_MIN_ELEVATION; // min baseline - top of exposant space
	private static int PAR_SPACE; // horizontal space between parenthesis and their content
	private static int PAR_SPACE_BEFORE;
	private static int PAR_PADDING;
	private static int ABS_PADDING_VERTICAL;
	private static int ABS_PADDING_HORIZONTAL;
	private static int MINUS_LENGTH;
	private static int MINUS_LENGTH_SMALL;
	private static int MINUS_BASELINE;
	private static int MINUS_BASELINE_SMALL;
	private static int PLUS_LENGTH;
	private static int PLUS_LENGTH_SMALL;
	private static int PLUS_BASELINE;
	private static int PLUS_BASELINE_SMALL;
	private static int TIMES_LENGTH;
	private static int TIMES_LENGTH_SMALL;
	private static int TIMES_BASELINE;
	private static int TIMES_BASELINE_SMALL;
	
	/**
	 * Both typefaces are loaded from assets only while still null, so the first Drawer loads them
	 * and every later instance reuses them.
	 */
	private static Typeface italicTypeface;
	private static Typeface romanTypeface;
	
	private final Context context;
	/**
	 * Shared by every recursive draw call and helper, so its text size, typeface, skew, colour and
	 * stroke width are process state that each step must set before use.
	 */
	protected final Paint paint;
	private boolean mColorize;
	/**
	 * Decoded lazily on the first infinity node and then rescaled for each use.
	 */
	private Bitmap infinityBitmap;
	
	public Drawer(final Context context){
		this.context = context;
		if(italicTypeface == null)
			italicTypeface = Typeface.createFromAsset(context.getAssets(), "cmunui.ttf");
		if(romanTypeface == null)
			romanTypeface = Typeface.createFromAsset(context.getAssets(), "cmunrm.ttf");
		paint = new Paint();
		paint.setAntiAlias(true);
		mColorize = false;
		EXPRESSION_SPACE = Util.dpToPixels(context, 36);
		EXPRESSION_NAME_SPACE = Util.dpToPixels(context, 2);
		EQUAL_LENGTH = Util.dpToPixels(context, 14);
		EQUAL_SPACE = Util.dpToPixels(context, 4.2f);
		EQUAL_BASELINE = Util.dpToPixels(context, 5.1f);
		TEXT_SIZE_BIG = Util.dpToPixels(context, 22);
		TEXT_MIN_SIZE = Util.dpToPixels(context, 13);
		TEXT_SIZE_DIM = Util.dpToPixels(context, 5);
		LINE_WIDTH = Util.dpToPixels(context, 1);
		// Must come after LINE_WIDTH is computed; the sqrt drawing temporarily widens the stroke
		// and restores it to this value.
		paint.setStrokeWidth(LINE_WIDTH);
		FRACTION_SPACE = Util.dpToPixels(context, 10);
		FRACTION_SPACE_SMALL = Util.dpToPixels(context, 4);
		FRACTION_PADDING = Util.dpToPixels(context, 2);
		SUM_SPACE = Util.dpToPixels(context, 7);
		SUM_SPACE_SMALL = Util.dpToPixels(context, 3);
		PRODUCT_SPACE = Util.dpToPixels(context, 1.3f);
		PRODUCT_SPACE_TIMES = Util.dpToPixels(context, 7);
		PRODUCT_SPACE_TIMES_SMALL = Util.dpToPixels(context, 3);
		FUNCTION_SPACE = Util.dpToPixels(context, 4.5f);
		FUNCTION_SPACE_SMALL = Util.dpToPixels(context, 2.5f);
		FUNCTION_SPACE_BEFORE = Util.dpToPixels(context, 4);
		SQRT_PADDING = Util.dpToPixels(context, 1.5f);
		SQRT_SPACE_X = Util.dpToPixels(context, 15);
		SQRT_SPACE_Y = Util.dpToPixels(context, 8);
		SQRT_SPACE_BELOW = Util.dpToPixels(context, 4);
		SQRT_LINE_X = Util.dpToPixels(context, 8);
		SQRT_LITTLE_BAR_X = Util.dpToPixels(context, 2.5f);
		SQRT_LINE_WIDTH = Util.dpToPixels(context, 1.7f);
		POWER_SPACE_Y = Util.dpToPixels(context, 5);
		POWER_SPACE_MIN = Util.dpToPixels(context, 4);
		POWER_SPACE_DIM = Util.dpToPixels(context, 1);
		POWER_SPACE_X = Util.dpToPixels(context, 2);
		POWER_MIN_ELEVATION = Util.dpToPixels(context, 5);
		PAR_SPACE = Util.dpToPixels(context, 3);
		PAR_PADDING = Util.dpToPixels(context, 2);
		MINUS_LENGTH = Util.dpToPixels(context, 13.5f);
		MINUS_LENGTH_SMALL = Util.dpToPixels(context, 9);
		MINUS_BASELINE = Util.dpToPixels(context, 5.1f);
		MINUS_BASELINE_SMALL = Util.dpToPixels(context, 3);
		PLUS_LENGTH = Util.dpToPixels(context, 13.5f);
		PLUS_LENGTH_SMALL = Util.dpToPixels(context, 9);
		PLUS_BASELINE = Util.dpToPixels(context, 1.1f);
		PLUS_BASELINE_SMALL = Util.dpToPixels(context, 1.6f);
		TIMES_LENGTH = Util.dpToPixels(context, 10);
		TIMES_LENGTH_SMALL = Util.dpToPixels(context, 7);
		TIMES_BASELINE = Util.dpToPixels(context, 0);
		TIMES_BASELINE_SMALL = Util.dpToPixels(context, 0);
		ABS_PADDING_VERTICAL = Util.dpToPixels(context, 5);
		ABS_PADDING_HORIZONTAL = Util.dpToPixels(context, 2);
		PAR_SPACE_BEFORE = Util.dpToPixels(context, 3);
	}

	/**
	 * Activate colors on the drawings
	 */
	public void setColorize(boolean colorize) {
	    mColorize = colorize;
    }
	
	/**
	 * Create the bitmap of an expression function of the form f(x)=expression
	 */
	public Bitmap createBitmap(String name, String var, Expression exp) {
		// The name part is built from four level-0 elements aligned with a small gap, and then
		// joined to the expression with a wide gap that is left empty so the equals bars can be
		// drawn into it afterwards.
		List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
		bitmaps.add(draw(new Element(Element.Type.LETTER, name), 0));
		bitmaps.add(draw(new Element(Element.Type.NONE, "("), 0));
		bitmaps.add(draw(new Element(Element.Type.LETTER, var), 0));
		bitmaps.add(draw(new Element(Element.Type.NONE, ")"), 0));
		ExpBitmap nameBmp = alignBitmaps(bitmaps, EXPRESSION_NAME_SPACE);
		ExpBitmap expBmp = draw(exp, 0);
		bitmaps.clear();
		bitmaps.add(nameBmp);
		bitmaps.add(expBmp);
		ExpBitmap bitmap = alignBitmaps(bitmaps, EXPRESSION_SPACE);
		Canvas canvas = new Canvas(bitmap.bitmap);
		// Centres the equals bars in the EXPRESSION_SPACE gap: the gap starts at the name's width,
		// so its middle is half the gap further, minus half a bar.
		int x = nameBmp.getWidth()+EXPRESSION_SPACE/2-EQUAL_LENGTH/2;
		// height minus baseline is the baseline's distance from the top; the bars are raised
		// EQUAL_BASELINE above it and split EQUAL_SPACE apart around that height.
		int y = bitmap.getHeight() - bitmap.baseline - EQUAL_SPACE/2 - EQUAL_BASELINE;
		canvas.drawLine(x, y, x+EQUAL_LENGTH, y, paint); 
		canvas.drawLine(x, y+EQUAL_SPACE, x+EQUAL_LENGTH, y+EQUAL_SPACE, paint);
		
		return bitmap.bitmap;
	}
	
	/**
	 * Create the raw bitmap of an expression (no f(x)= or whatever before)
	 */
	public Bitmap createRawBitmap(Expression exp) {
		return draw(exp, 0).bitmap;
	}
	
	/**
	 * Main method of this class. Recursive method creating bitmap for an element tree.
	 */
	public ExpBitmap draw(Element e, int level) {
		return draw(e, level, false);
	}
	
	/**
	 * par asks a sum to wrap itself in parentheses; products and sums pass true for their
	 * children, so a sum nested inside another sum or a product is bracketed.
	 */
	public ExpBitmap draw(Element e, int level, boolean par) {
		float textSize;
		// Levels 0 and 1 share the big size, and deeper levels shrink by TEXT_SIZE_DIM per level
		// down to TEXT_MIN_SIZE; in dp that gives 22 at level 1, 17 at level 2, and at level 3 the
		// computed 12 is clamped to 13.
		if(level < 2) {
			textSize = TEXT_SIZE_BIG;
		} else {
			textSize = TEXT_SIZE_BIG-TEXT_SIZE_DIM*(level-1);
			if(textSize<TEXT_MIN_SIZE) textSize=TEXT_MIN_SIZE;
		}
		paint.setTextSize(textSize);
		
		ExpBitmap bitmap = null;
		
		if( e.getType() == Element.Type.EXPRESSION) {
			Expression exp = (Expression) e;
			
			if( exp.getExpType() == Expression.ExpType.SIMPLE ) {
				boolean needPar = false;
				
				if(exp.isPositive() || exp.get(0).getType() != Element.Type.EXPRESSION || ((Expression)exp.get(0)).isPositive()) {
					// nothing!
				}
				// Copies the single child's bitmap and baseline unchanged, and needPar stays false
				// on this path.
				ExpBitmap bmp = draw(exp.get(0), level, needPar);
				
				bitmap = newBitmap(bmp.getWidth(), bmp.getHeight());
				Canvas canvas = new Canvas(bitmap.bitmap);
				bitmap.baseline = bmp.baseline;
				
				debug(bitmap, canvas);
				
				canvas.drawBitmap(bmp.bitmap, 0, 0, paint);
				
			} else if( exp.getExpType() == Expression.ExpType.FUNCTION ) {
				// A function expression keeps the Function as child 0 and its argument as child 1.
				Function.FunctionType f = ((Function)exp.get(0)).getFunctionType();
				if(f == Function.FunctionType.sqrt) {
					// The argument is drawn at the same level; the frame adds SQRT_SPACE_X plus
					// padding on the left for the radical sign, SQRT_SPACE_Y above for the bar,
					// and SQRT_SPACE_BELOW under the content for the tail.
					ExpBitmap inside = draw(exp.get(1), level);
					int width = inside.getWidth()+SQRT_SPACE_X+SQRT_PADDING;
					int height = inside.getHeight()+SQRT_SPACE_Y+SQRT_SPACE_BELOW;
					bitmap = newBitmap(width, height);
					// The extra space below the content lifts the baseline by SQRT_SPACE_BELOW.
					bitmap.baseline = inside.baseline + SQRT_SPACE_BELOW;
					Canvas canvas = new Canvas(bitmap.bitmap);
					
					debug(bitmap, canvas);
					
					canvas.drawBitmap(inside.bitmap, SQRT_SPACE_X+SQRT_PADDING, SQRT_SPACE_Y, paint);
					setPaintColor(FUNCTION_COLOR);
					// Strokes are drawn in this order: the overbar along the top, the long rising
					// stroke from the bottom up to the bar's left end, a thicker descending stroke
					// ending at the bottom, and a short tick from the left edge up to the middle.
					canvas.drawLine(SQRT_SPACE_X, LINE_WIDTH, width, LINE_WIDTH, paint);
					canvas.drawLine(SQRT_LINE_X, height-LINE_WIDTH, SQRT_SPACE_X, LINE_WIDTH, paint);
					paint.setStrokeWidth(SQRT_LINE_WIDTH);
					canvas.drawLine(SQRT_LITTLE_BAR_X+LINE_WIDTH, height/2, SQRT_LINE_X, height-LINE_WIDTH, paint);
					// Restored at once because the stroke width lives on the shared paint and is
					// also used for fraction bars and signs.
					paint.setStrokeWidth(LINE_WIDTH);
					canvas.drawLine(LINE_WIDTH, height/2+SQRT_LITTLE_BAR_X, SQRT_LITTLE_BAR_X+LINE_WIDTH, height/2, paint);
					setPaintColor(Color.BLACK);
				} else if(f == Function.FunctionType.abs) {
					ExpBitmap inside = draw(exp.get(1), level);
					// The height is at least the text size, so bars around a small argument still
					// look full height.
					int height = (int) Math.max(inside.getHeight()+ABS_PADDING_VERTICAL, textSize);
					bitmap = newBitmap(inside.getWidth()+(PAR_SPACE+LINE_WIDTH+ABS_PADDING_HORIZONTAL)*2, height);
					Canvas canvas = new Canvas(bitmap.bitmap);
					
					debug(bitmap, canvas);
					
					// The argument is centred vertically between the two bars.
					canvas.drawBitmap(inside.bitmap, PAR_SPACE+LINE_WIDTH+ABS_PADDING_HORIZONTAL, height/2-inside.getHeight()/2, paint);
					setPaintColor(FUNCTION_COLOR);
					canvas.drawLine(LINE_WIDTH, 0, LINE_WIDTH, height, paint);
					canvas.drawLine(bitmap.getWidth()-LINE_WIDTH, 0, bitmap.getWidth()-LINE_WIDTH, height, paint);
					setPaintColor(Color.BLACK);
					
					// This offset from the top equals the gap under the centred content, to within
					// integer rounding, so adding the inner baseline gives the baseline measured
					// from the bottom.
					bitmap.baseline = height/2-inside.getHeight()/2 + inside.baseline;
				} else {
					Expression inside = (Expression) exp.get(1);
					boolean sqrtInside = inside.getExpType() == Expression.ExpType.FUNCTION && ((Function)inside.get(0)).getFunctionType() == Function.FunctionType.sqrt;
					boolean absInside = inside.getExpType() == Expression.ExpType.FUNCTION && ((Function)inside.get(0)).getFunctionType() == Function.FunctionType.abs;
					// Parentheses are left out when the argument is a single positive element, or
					// a root or absolute value, which already have their own visual bounds.
					boolean noPar = (inside.size() == 1 && inside.isPositive()) || sqrtInside || absInside;
					
					List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
					bitmaps.add(draw(exp.get(0), level));
					ExpBitmap insideBmp = draw(exp.get(1), level);
					if( ! noPar)
						addParenthesis(insideBmp, level);
					bitmaps.add(insideBmp);

					// The wider FUNCTION_SPACE applies only without parentheses, because the
					// bracket glyph already separates the name from its argument.
					int space = noPar ? FUNCTION_SPACE : FUNCTION_SPACE_SMALL;
					bitmap = alignBitmaps(bitmaps, space);
				}
			} else if( exp.getExpType() == Expression.ExpType.POWER ) {
				Expression exposant = (Expression) exp.get(1);
				Expression inside = (Expression) exp.get(0);
				// Both children of a power are cast to Expression, and only a non-SIMPLE base
				// other than an absolute value gets parentheses.
				boolean funcInside = inside.getExpType() == Expression.ExpType.FUNCTION;
				boolean absInside = funcInside && ((Function)inside.get(0)).getFunctionType() == Function.FunctionType.abs;
				
				boolean needParenthesis  = inside.getExpType() != Expression.ExpType.SIMPLE && !absInside;

				// The exponent is drawn two levels deeper, so it is smaller than the base.
				ExpBitmap exposantBmp = draw(exposant, level+2);
				ExpBitmap insideBmp = draw(inside, level);
				if(needParenthesis )
					addParenthesis(insideBmp, level, true);
				
				// The raise shrinks by POWER_SPACE_DIM per level but never below POWER_SPACE_MIN;
				// in dp that gives 6 at level 0, 5 at level 1, and 4 from level 2 on.
				int powerSpace = Math.max(POWER_SPACE_Y-(level-1)*POWER_SPACE_DIM, POWER_SPACE_MIN);
				int width = insideBmp.getWidth()+exposantBmp.getWidth()+POWER_SPACE_X;
				int height = insideBmp.getHeight() + powerSpace; 
				// POWER_MIN_ELEVATION keeps a tall exponent from reaching down to the baseline,
				// because the height must hold the whole exponent plus that margin.
				height = Math.max(height, exposantBmp.getHeight()+POWER_MIN_ELEVATION);
				bitmap = newBitmap(width, height);
				bitmap.baseline = insideBmp.baseline;
				Canvas canvas = new Canvas(bitmap.bitmap);
				
				debug(bitmap, canvas);
				
				// The base sits at the bottom and keeps its own baseline, while the exponent hangs
				// from the top-right corner.
				canvas.drawBitmap(insideBmp.bitmap, 0, height-insideBmp.getHeight(), paint);
				canvas.drawBitmap(exposantBmp.bitmap, insideBmp.getWidth()+POWER_SPACE_X, 0, paint);
			} else if( exp.getExpType() == Expression.ExpType.PRODUCT ) {
				// One times bitmap is built per product, and the same instance is added at each
				// place that needs a sign.
				ExpBitmap times = createTimesBitmap(level);
				
				List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
				for(int i=0; i<exp.size(); i++) {
					// Every factor is cast to Expression here, and par=true makes any sum factor
					// draw with parentheses.
					ExpBitmap b = draw(exp.get(i), level, true);
					bitmaps.add(b);
					Expression ex = (Expression) exp.get(i);
					boolean isFunction = ex.getExpType() == Expression.ExpType.FUNCTION || (ex.getExpType() == Expression.ExpType.POWER && ((Expression)ex.get(0)).getExpType() == Expression.ExpType.FUNCTION);
					// A function factor, or a power whose base is a function, gets extra left
					// space unless it comes first.
					if(i>0 && isFunction) {
						b.spaceBefore = FUNCTION_SPACE_BEFORE;
					}
					
					if(i<exp.size()-1) {
						if(ex.getExpType() == Expression.ExpType.FUNCTION && !isFunction)
							b.spaceAfter = FUNCTION_SPACE;
						
						// add "*" sign between product terms if the next term is a number or a product
						Expression next = ((Expression)exp.get(i+1));
						// An explicit times sign is placed only before a factor that is a number
						// or another product; other factors are set side by side with the small
						// PRODUCT_SPACE.
						if(next.isNumber() || next.getExpType() == Expression.ExpType.PRODUCT) {
							bitmaps.add(times);
							
							int timesSpace = level<2 ? PRODUCT_SPACE_TIMES : PRODUCT_SPACE_TIMES_SMALL;
							times.spaceBefore = timesSpace;
							times.spaceAfter  = timesSpace;
						}
					}
				}

				bitmap = alignBitmaps(bitmaps, PRODUCT_SPACE);
				
				
			} else if( exp.getExpType() == Expression.ExpType.SUM ) {
				ExpBitmap plus = createPlusBitmap(level);
				
				List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
				for(int i=0; i<exp.size(); i++) {
					// Terms are drawn with par=true, so a nested sum is bracketed.
					ExpBitmap b = draw(exp.get(i), level, true);
					bitmaps.add(b);

					if(i<exp.size()-1) {
						// A plus goes before the next term only when that term is positive and
						// does not start with a negative expression, because negative terms get
						// their own minus through addMinusSign.
						boolean negInside = ((Expression)exp.get(i+1)).get(0).getType() == Element.Type.EXPRESSION 
								&& ! ((Expression)((Expression)exp.get(i+1)).get(0)).isPositive();
						if(((Expression)exp.get(i+1)).isPositive() && ! negInside)
							bitmaps.add(plus);
					}
				}

				int space = level < 2 ? SUM_SPACE : SUM_SPACE_SMALL;
				bitmap = alignBitmaps(bitmaps, space);
				
				// Bracketing happens after alignment so the parentheses enclose the whole row of
				// terms.
				if(par)
					addParenthesis(bitmap, level, true);
				
			} else if( exp.getExpType() == Expression.ExpType.FRACTION ) {
				int fractionSpace = level < 2 ? FRACTION_SPACE : FRACTION_SPACE_SMALL;
				// Numerator and denominator are drawn one level deeper, so from level 1 upward
				// they shrink.
				ExpBitmap top = draw(exp.get(0), level+1);
				ExpBitmap bot = draw(exp.get(1), level+1);
				int width = Math.max(top.getWidth(), bot.getWidth())+2*FRACTION_PADDING;
				int height = top.getHeight()+bot.getHeight() + fractionSpace;
				int middle = top.getHeight()+fractionSpace/2;
				bitmap = newBitmap(width, height);
				// With heights 20 over 16 and a gap of 10, height is 46 and middle is 25, so the
				// baseline is 46 - 25 - 5 = 16 from the bottom; that puts it at the top of the
				// denominator, half a gap below the bar.
				bitmap.baseline = height - middle - fractionSpace/2;
				Canvas canvas = new Canvas(bitmap.bitmap);

				debug(bitmap, canvas);

				int topX = (width-top.getWidth())/2;
				int botX = (width-bot.getWidth())/2;
				canvas.drawBitmap(top.bitmap, topX, 0, paint);
				setPaintColor(OPERATOR_COLOR);
				canvas.drawLine(0, middle, width, middle, paint);
				setPaintColor(Color.BLACK);
				canvas.drawBitmap(bot.bitmap, botX, top.getHeight()+fractionSpace, paint);
			} else if( exp.getExpType() == Expression.ExpType.INFINITY ) {
				if(infinityBitmap == null) {
					infinityBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.infinity);
				}
				
				bitmap = new ExpBitmap();
				// The glyph is scaled from the text size; at a size of 36 it becomes (int) 36.8 =
				// 36 pixels wide and (int) 18.9 = 18 pixels high, with a baseline of 0 so it rests
				// on the line.
				bitmap.bitmap = Bitmap.createScaledBitmap(infinityBitmap, (int)(70*textSize/36f/1.9f), (int)(textSize/1.9f), true);
				bitmap.baseline = 0;
				
				List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
				// An infinity node always gets an explicit sign bitmap in front, which is why the
				// generic minus below skips Infinity instances.
				if(exp.isPositive())
					bitmaps.add(createPlusBitmap(level));
				else 
					bitmaps.add(createMinusBitmap(level));
				bitmaps.add(bitmap);
				bitmap = alignBitmaps(bitmaps, SUM_SPACE_SMALL);
			}
			
			// Any other negative expression gets its minus added here, after its own layout is
			// done.
			if(! exp.isPositive() && !(exp instanceof Infinity)) {
				addMinusSign(bitmap, level);	
			}
			
		} else { // simple element, no expression
			String text = e.getData();
			// Letters are set in the italic face with a leftward skew, except PI_CHAR and "e",
			// which stay upright.
			if( e.getType() == Element.Type.LETTER && ! (text.equals(Element.PI_CHAR) || text.equals("e")) ) {
				paint.setTextSkewX(-0.25f);
				paint.setTypeface(italicTypeface);
			} else 
				paint.setTypeface(romanTypeface);
			
			if(e.getData().equals("(") || e.getData().equals(")")) {
				setPaintColor(PARENTHESIS_COLOR);
			} else if(e.getData().equals("x")) {
				setPaintColor(X_COLOR);
			} else if(e.getType() == Element.Type.FUNCTION || e.getType() == Element.Type.BAR) {
				setPaintColor(FUNCTION_COLOR);
			} else if(e.getType() == Element.Type.NUMBER) {
				setPaintColor(NUMBER_COLOR);
			} else if(e.getType() == Element.Type.LETTER) {
				setPaintColor(NUMBER_COLOR);
			}
			// getTextBounds measures relative to the drawing origin on the baseline, so top is
			// negative for glyphs that rise above it.
			Rect size = getTextSize(text);
			bitmap = newBitmap(size.right-size.left, size.bottom-size.top);
			// The bounds' bottom is the depth below the baseline, which makes it the baseline's
			// height above the bitmap's bottom edge.
			bitmap.baseline = size.bottom;
			Canvas canvas = new Canvas(bitmap.bitmap);
			
			debug(bitmap, canvas);
			
			// Offsetting by -left and -top puts the bounds' top-left corner at the bitmap origin.
			canvas.drawText(text, -size.left, -size.top, paint);
			// Resets skew, typeface and colour on the shared paint so the next element starts from
			// the same state.
			paint.setTextSkewX(0);
			paint.setTypeface(italicTypeface);
			setPaintColor(Color.BLACK);
		}
		
		return bitmap;
	}
	
	/**
	 * When colourizing is off this does nothing, so both the colour changes and their resets to
	 * black are skipped and the paint keeps its colour.
	 */
	private void setPaintColor(int color){
	    if (mColorize) {
	        paint.setColor(color);
        }
	}
	private void debug(ExpBitmap b, Canvas canvas) {
	}
	/**
	 * Sums the widths, the gaps between items, and each item's spaceBefore and spaceAfter; the
	 * height is the tallest reach above the baseline plus the deepest reach below it.
	 */
	protected ExpBitmap alignBitmaps(List<ExpBitmap> bitmaps, int space) {
		int width = 0;
		int top = 0;
		int bottom = 0;
		for(int i=0; i<bitmaps.size(); i++) {
			ExpBitmap b = bitmaps.get(i);
			width += b.getWidth()+b.spaceBefore+b.spaceAfter;
		
			top = Math.max(top, b.getHeight()-b.baseline);
			bottom = Math.max(bottom, b.baseline);

			if(i<bitmaps.size()-1)
				width += space;
		}
		int height = bottom+top;
		ExpBitmap bitmap = newBitmap(width, height);
		bitmap.baseline = bottom;
		Canvas canvas = new Canvas(bitmap.bitmap);
		
		debug(bitmap, canvas);
		
		int posX = 0;
		for(ExpBitmap b : bitmaps) {
			// Aligns the baselines by placing each item so that its part above the baseline ends
			// at the shared top. For example, with A of height 30 and baseline 5, and B of height
			// 20 and baseline 10, top is 25 and bottom is 10, so A goes at y=0 and B at y=15.
			int posY =  top-(b.getHeight()-b.baseline);
			canvas.drawBitmap(b.bitmap, posX + b.spaceBefore, posY, paint);
			posX += b.getWidth()+space+b.spaceBefore+b.spaceAfter;
		}

		bitmap.baseline = bottom;
		
		return bitmap;
	}
	private void addParenthesis(ExpBitmap bmp, int level) {
		addParenthesis(bmp, level, false);
	}
	/**
	 * Replaces bmp's bitmap and baseline in place, so callers keep using the same ExpBitmap;
	 * spaceBefore adds a PAR_SPACE_BEFORE gap to the left of the opening bracket.
	 */
	private void addParenthesis(ExpBitmap bmp, int level, boolean spaceBefore) {
		setPaintColor(PARENTHESIS_COLOR);
		ExpBitmap openPar = draw(new Element(Element.Type.OPEN_PAR, "("), level);
        ExpBitmap closePar = draw(new Element(Element.Type.CLOSE_PAR, ")"), level);
        float space = spaceBefore ? PAR_SPACE_BEFORE : 0;
        
        // Content taller than a bracket glyph gets stretched brackets; otherwise the glyphs are
        // simply lined up beside the content.
        if(openPar.getHeight() < bmp.getHeight()) {
        	// Doubling the larger reach on either side of the glyph's centre makes the brackets
        	// symmetric about that centre, and the result is never shorter than the glyph itself.
        	int height = 2*Math.max(Math.max(bmp.getHeight()-bmp.baseline-openPar.baseline, bmp.baseline+openPar.baseline), openPar.getHeight());
        	height += PAR_PADDING*2;
        	int parWidth = openPar.getWidth();
        	ExpBitmap result = newBitmap(parWidth+space+PAR_SPACE+bmp.getWidth()+PAR_SPACE+parWidth, height);
        	Canvas canvas = new Canvas(result.bitmap);
        	
        	debug(result, canvas);
        	
        	// The glyph's centre lies openPar.baseline above the baseline. Content that reaches
        	// further below that centre than above it is pushed against the bottom padding;
        	// otherwise against the top padding.
        	if(bmp.baseline+openPar.baseline > bmp.getHeight()/2)
        		canvas.drawBitmap(bmp.bitmap, openPar.getWidth()+space+PAR_SPACE, height-bmp.getHeight()-PAR_PADDING, paint);
        	else
        		canvas.drawBitmap(bmp.bitmap, openPar.getWidth()+space+PAR_SPACE, PAR_PADDING, paint);
        	// Places the result's baseline so that the stretched brackets' centre sits where an
        	// unstretched glyph's centre would be.
        	result.baseline = height/2 - openPar.baseline;
        	
        	Rect openSrc = new Rect(0, 0, openPar.getWidth(), openPar.getHeight());
    		Rect closeSrc = new Rect(0, 0, closePar.getWidth(), closePar.getHeight());
    		// Each glyph is stretched to the full height through its destination rectangle, and
    		// the opening one is shifted right by the optional gap.
    		Rect openRect = new Rect((int)space, 0, (int)space+parWidth, height);
    		Rect closeRect = new Rect(result.getWidth()-parWidth, 0, result.getWidth(), height);
    		canvas.drawBitmap(openPar.bitmap, openSrc, openRect, paint);
    		canvas.drawBitmap(closePar.bitmap, closeSrc, closeRect, paint);
    		
    		bmp.bitmap = result.bitmap;
    		bmp.baseline = result.baseline;
        } else {
        	// The brackets are level-sized glyphs aligned on the content's baseline.
        	List<ExpBitmap> bitmaps = new ArrayList<ExpBitmap>();
        	openPar.spaceBefore = (int)space;
        	bitmaps.add(openPar);
        	bitmaps.add(bmp);
        	bitmaps.add(closePar);
        	ExpBitmap result = alignBitmaps(bitmaps, PAR_SPACE);
        	bmp.bitmap = result.bitmap;
    		bmp.baseline = result.baseline;
        }
	}
	/**
	 * Widens b by a minus bar and a gap on its left, keeping b's height and baseline, and replaces
	 * b's bitmap in place.
	 */
	private void addMinusSign(ExpBitmap b, int level) {
		int minusSpace = level < 2 ? SUM_SPACE : SUM_SPACE_SMALL;
		int minusLength = level < 2 ? MINUS_LENGTH : MINUS_LENGTH_SMALL;
		int width = b.getWidth()+minusLength+minusSpace;
		int height = b.getHeight();
		ExpBitmap bitmap = newBitmap(width, height);
		Canvas canvas = new Canvas(bitmap.bitmap);
		
		debug(bitmap, canvas);
		
		int baselineOffset = level < 2 ? MINUS_BASELINE : MINUS_BASELINE_SMALL;
		// The bar is drawn baselineOffset above the content's baseline, whose distance from the
		// top is height - baseline.
		int y = height-b.baseline-baselineOffset;
		setPaintColor(OPERATOR_COLOR);
		canvas.drawLine(0, y, minusLength, y, paint);
		canvas.drawBitmap(b.bitmap, 0+minusLength+minusSpace, 0, paint);
		setPaintColor(Color.BLACK);
		b.bitmap = bitmap.bitmap;
	}
	
	
	/**
	 * A square whose side is the sign length at this level, with a small baseline so that most of
	 * the sign sits above the text baseline.
	 */
	protected ExpBitmap createPlusBitmap(int level) {
		int plusLength = level < 2 ? PLUS_LENGTH : PLUS_LENGTH_SMALL;
		int width = plusLength;
		int height = plusLength;
		ExpBitmap bitmap = newBitmap(width, height);
		Canvas canvas = new Canvas(bitmap.bitmap);
		
		debug(bitmap, canvas);
		
		setPaintColor(OPERATOR_COLOR);
		canvas.drawLine(0, height/2, width, height/2, paint);
		canvas.drawLine(width/2, 0, width/2, height, paint);
		setPaintColor(Color.BLACK);
		
		bitmap.baseline = level < 2 ? PLUS_BASELINE : PLUS_BASELINE_SMALL;
		
		return bitmap;
	}
	
	/**
	 * Same size and baseline as the plus sign, so a minus and a plus take up identical space.
	 */
	protected ExpBitmap createMinusBitmap(int level) {
		int plusLength = level < 2 ? PLUS_LENGTH : PLUS_LENGTH_SMALL;
		int width = plusLength;
		int height = plusLength;
		ExpBitmap bitmap = newBitmap(width, height);
		Canvas canvas = new Canvas(bitmap.bitmap);
		
		debug(bitmap, canvas);
		
		setPaintColor(OPERATOR_COLOR);
		canvas.drawLine(0, height/2, width, height/2, paint);
		setPaintColor(Color.BLACK);
		
		bitmap.baseline = level < 2 ? PLUS_BASELINE : PLUS_BASELINE_SMALL;
		
		return bitmap;
	}
	
	/**
	 * Draws both diagonals of a square; a baseline of 0 rests the sign on the text baseline.
	 */
	private ExpBitmap createTimesBitmap(int level) {
		int timesLength = level < 2 ? TIMES_LENGTH : TIMES_LENGTH_SMALL;
		int width = timesLength;
		int height = timesLength;
		ExpBitmap bitmap = newBitmap(width, height);
		Canvas canvas = new Canvas(bitmap.bitmap);
		
		debug(bitmap, canvas);
		
		setPaintColor(OPERATOR_COLOR);
		canvas.drawLine(0, 0, width, height, paint);
		canvas.drawLine(0, height, width, 0, paint);
		setPaintColor(Color.BLACK);
		
		bitmap.baseline = level < 2 ? TIMES_BASELINE : TIMES_BASELINE_SMALL;
		
		return bitmap;
	}
	
	/**
	 * Sizes are rounded up, so fractional float sizes such as bracket widths still fit.
	 * Bitmap.createBitmap throws on a zero width or height, which applies to empty text bounds.
	 */
	protected ExpBitmap newBitmap(float width, float height){
		ExpBitmap bmp = new ExpBitmap();
		bmp.baseline = 0;
		bmp.bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
		return bmp;
	
	}
	/**
	 * The result depends on the paint's current text size and typeface, which draw sets just
	 * before calling this.
	 */
	private Rect getTextSize(String text) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}
	
	/**
	 * Wrapper around bitmap that keeps information about expression position.
	 * Every Expression has a baseline and Bitmap so it can be aligned with the other expressions.
	 */
	protected class ExpBitmap{
		/**
		 * the expression's baseline, from the bottom of its corresponding bitmap
		 */
		int baseline; 
		/**
		 * the expression as a bitmap
		 */
		public Bitmap bitmap;
		/**
		 * amount of free space (in pixels) required to the left of the bitmap
		 */
		int spaceBefore = 0; 
		/**
		 * amount of free space (in pixels) required to the right of the bitmap
		 */
		int spaceAfter = 0; 
		
		/**
		 * Get width of the bitmap, spaces not included
		 */
		public int getWidth() {
			return bitmap.getWidth();
		}
		public int getHeight() {
			return bitmap.getHeight();
		}
	}
}
