/*
 * Renders a tree of Expression nodes into an Android Bitmap by recursion: renderNodeScaled turns
 * each node into a Box, which is a bitmap plus a baseline, and composite nodes build their box
 * from their children's boxes with joinHorizontally and the bracket, bar and symbol helpers. A
 * depth level passed down the recursion picks the font size and the large or small variant of each
 * gap; fraction parts add one to it and exponents add two. One Paint is shared by every step, so
 * each step that changes its typeface, skew, stroke or color sets it back, and each render call
 * sets the text size before measuring. Pixel sizes live in static fields that every constructor
 * call fills from its context's density.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.signs.CompoundExpression;
import app.signs.CompoundExpression.OperationType;
import app.signs.Expression;
import app.signs.Expression.ExpressionType;
import app.signs.FunctionExpression;
import app.signs.FunctionExpression.FunctionName;
import app.signs.InfinityExpression;

import com.melnebex.math.R;

import java.util.ArrayList;
import java.util.List;

public class EquationRenderer {
	/**
	 * A rendered piece whose baseline is counted in pixels up from the bitmap's bottom edge to the
	 * line the text sits on. leftPad and rightPad are read only by joinHorizontally, which leaves
	 * that much empty space beside the bitmap.
	 */
	protected class Box {
		public int getHeight() {
			return bitmap.getHeight();
		}
		public int getWidth() {
			return bitmap.getWidth();
		}
		public Bitmap bitmap;
		int baseline;
		int leftPad = 0;
		int rightPad = 0;
	}

	/**
	 * Every draw and measure call in this instance uses this paint, so state left on it by one
	 * step carries into the next.
	 */
	private final Paint paint;
	/**
	 * Decoded on the first infinity render and kept as the source for each scaled copy, so the
	 * resource is read once per instance.
	 */
	private Bitmap infinityBitmap;
	private final Context context;
	
	/**
	 * The typefaces are loaded once per process. The size fields below are also static, so each
	 * constructor call recomputes them for its own density and every instance then shares the
	 * result.
	 */
	private static Typeface uiTypeface;
	private static Typeface mathTypeface;
	private static int horizontalGap;
	protected static int smallGap;
	private static int barLength;
	private static int barThickness;
	private static int barOffset;
	private static int baseFontSize;
	private static int minFontSize;
	private static int fontSizeStep;
	protected static int strokeWidth;
	private static int largeFractionGap;
	private static int smallFractionGap;
	private static int fractionPadding;
	private static int operatorGapLarge;
	private static int operatorGapSmall;
	private static int productSpacing;
	private static int productGapLarge; //between multiplication sign and smth else
	private static int productGapSmall; //between multiplication sign and smth else
	private static int tightProductGap;
	private static int productGap;
	private static int productBarGap;
	private static int sqrtHookGap;
	private static int sqrtLeftPad;
	private static int sqrtTopPad;
	private static int sqrtBottomPad;
	private static int sqrtHookX;
	private static int sqrtTickX;
	private static int sqrtStrokeWidth;
	private static int powerBaseMin;
	private static int powerMinHeight;
	private static int powerScaleStep;
	private static int powerGap;
	private static int powerBaseLift;
	private static int operandGap;
	private static int boxPadding;
	private static int smallBarWidth;
	private static int largeBarWidth;
	private static int smallBarGap;
	private static int largeBarGap;
	private static int smallSymbolSize;
	private static int largeSymbolSize;
	private static int smallSymbolBaseline;
	private static int largeSymbolBaseline;
	private static int smallCrossSize;
	private static int largeCrossSize;
	private static int smallCrossBaseline;
	private static int largeCrossBaseline;
	private static int absPadding;
	private static int absInnerPad;
	private static int parenSpacing;
	
	public EquationRenderer(Context context) {
		this.context = context;
		if (uiTypeface == null) {
			uiTypeface = Typeface.createFromAsset(context.getAssets(), "cmunui.ttf");
		}
		if (mathTypeface == null) {
			mathTypeface = Typeface.createFromAsset(context.getAssets(), "cmunrm.ttf");
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		colored = false;
		// Every value is converted from dp to whole pixels by DensityUtils, so all later layout
		// arithmetic is in pixels.
		horizontalGap = DensityUtils.dpToPx(context, 36);
		smallGap = DensityUtils.dpToPx(context, 2);
		barLength = DensityUtils.dpToPx(context, 14);
		barThickness = DensityUtils.dpToPx(context, 4.2F);
		barOffset = DensityUtils.dpToPx(context, 5.1F);
		baseFontSize = DensityUtils.dpToPx(context, 22);
		minFontSize = DensityUtils.dpToPx(context, 13);
		fontSizeStep = DensityUtils.dpToPx(context, 5);
		strokeWidth = DensityUtils.dpToPx(context, 1);
		// The square-root drawing widens the stroke for one segment and then restores it to this
		// value.
		paint.setStrokeWidth(strokeWidth);
		largeFractionGap = DensityUtils.dpToPx(context, 10);
		smallFractionGap = DensityUtils.dpToPx(context, 4);
		fractionPadding = DensityUtils.dpToPx(context, 2);
		operatorGapLarge = DensityUtils.dpToPx(context, 7);
		operatorGapSmall = DensityUtils.dpToPx(context, 3);
		productSpacing = DensityUtils.dpToPx(context, 1.3F);
		productGapLarge = DensityUtils.dpToPx(context, 7);
		productGapSmall = DensityUtils.dpToPx(context, 3);
		tightProductGap = DensityUtils.dpToPx(context, 4.5F);
		productGap = DensityUtils.dpToPx(context, 2.5F);
		productBarGap = DensityUtils.dpToPx(context, 4);
		sqrtHookGap = DensityUtils.dpToPx(context, 1.5F);
		sqrtLeftPad = DensityUtils.dpToPx(context, 15);
		sqrtTopPad = DensityUtils.dpToPx(context, 8);
		sqrtBottomPad = DensityUtils.dpToPx(context, 4);
		sqrtHookX = DensityUtils.dpToPx(context, 8);
		sqrtTickX = DensityUtils.dpToPx(context, 2.5F);
		sqrtStrokeWidth = DensityUtils.dpToPx(context, 1.7F);
		powerBaseMin = DensityUtils.dpToPx(context, 5);
		powerMinHeight = DensityUtils.dpToPx(context, 4);
		powerScaleStep = DensityUtils.dpToPx(context, 1);
		powerGap = DensityUtils.dpToPx(context, 2);
		powerBaseLift = DensityUtils.dpToPx(context, 5);
		operandGap = DensityUtils.dpToPx(context, 3);
		boxPadding = DensityUtils.dpToPx(context, 2);
		smallBarWidth = DensityUtils.dpToPx(context, 13.5F);
		largeBarWidth = DensityUtils.dpToPx(context, 9);
		smallBarGap = DensityUtils.dpToPx(context, 5.1F);
		largeBarGap = DensityUtils.dpToPx(context, 3);
		smallSymbolSize = DensityUtils.dpToPx(context, 13.5F);
		largeSymbolSize = DensityUtils.dpToPx(context, 9);
		smallSymbolBaseline = DensityUtils.dpToPx(context, 1.1F);
		largeSymbolBaseline = DensityUtils.dpToPx(context, 1.6F);
		smallCrossSize = DensityUtils.dpToPx(context, 10);
		largeCrossSize = DensityUtils.dpToPx(context, 7);
		smallCrossBaseline = DensityUtils.dpToPx(context, 0);
		largeCrossBaseline = DensityUtils.dpToPx(context, 0);
		absPadding = DensityUtils.dpToPx(context, 5);
		absInnerPad = DensityUtils.dpToPx(context, 2);
		parenSpacing = DensityUtils.dpToPx(context, 3);
	}
	
	/**
	 * When false, setPaintColor ignores every request, so shapes and text keep the paint's current
	 * color.
	 */
	private boolean colored;
	
	/**
	 * Puts a horizontal bar before a negative expression, using the wide gap and bar width when
	 * level is 0 or 1. The new bitmap is bar width plus gap wider than the content and the same
	 * height.
	 */
	private void drawVinculum(Box result, int level) {
		int verticalGap = level < 2 ? operatorGapLarge : operatorGapSmall;
		int barWidth = level < 2 ? smallBarWidth : largeBarWidth;
		Box barBox = createBox(result.getWidth() + barWidth + verticalGap, result.getHeight());
		Canvas canvas = new Canvas(barBox.bitmap);
		initCanvas(barBox, canvas);
		int vBarGap = level < 2 ? smallBarGap : largeBarGap;
		// Example: with height 40, baseline 6 and a 5-pixel bar gap, barY = 40 - 6 - 5 = 29, which
		// is 5 rows above the content's baseline row at 34.
		int barY = barBox.getHeight() - result.baseline - vBarGap;
		setPaintColor(0xFF0B9F06);
		canvas.drawLine(0, barY, barWidth, barY, paint);
		canvas.drawBitmap(result.bitmap, barWidth + verticalGap, 0, paint);
		setPaintColor(0xFF000000);
		// The box is changed in place. Its height and the content's vertical position do not
		// change, so the baseline stays valid.
		result.bitmap = barBox.bitmap;
	}
	
	private void parenthesize(Box box, int level) {
		parenthesizeWithSpace(box, level, false);
	}
	
	/**
	 * Wraps the box in brackets in place. When space is true, parenSpacing is added only before
	 * the opening bracket.
	 */
	private void parenthesizeWithSpace(Box box, int level, boolean space) {
		setPaintColor(0xFF2146D5);
		Box openPar = renderNode(new Expression(ExpressionType.OPEN_PAR, "("), level);
		Box closePar = renderNode(new Expression(ExpressionType.CLOSE_PAR, ")"), level);
		float spacing = space ? parenSpacing : 0;
		// Brackets shorter than the content are stretched. Otherwise, in the else branch, they are
		// placed at their natural size.
		if (openPar.getHeight() < box.getHeight()) {
			int heightAbove = box.getHeight() - box.baseline - openPar.baseline;
			int heightBelow = box.baseline + openPar.baseline;
			// The height is twice the larger half around a centre that lies openPar.baseline above
			// the content's baseline. Example: content height 40, baseline 10, bracket baseline 3
			// gives above 27 and below 13, so height = max(54, bracket height) + 4 with a 2-pixel
			// pad, which is 58.
			int height = Math.max(Math.max(heightAbove, heightBelow) * 2, openPar.getHeight()) + boxPadding * 2;
			int parWidth = openPar.getWidth();
			// Both brackets are stretched to the full height and take the opening bracket's width
			Box result = createBox(spacing + parWidth + operandGap + box.getWidth() + operandGap + parWidth, height);
			Canvas canvas = new Canvas(result.bitmap);
			initCanvas(result, canvas);
			int boxY;
			// Content that reaches further below the bracket's centre than above it is pinned to
			// the bottom padding, otherwise to the top padding.
			if (heightBelow > heightAbove) {
				boxY = height - box.getHeight() - boxPadding;
			}
			else {
				boxY = boxPadding;
			}
			canvas.drawBitmap(box.bitmap, parWidth + spacing + operandGap, boxY, paint);
			// This puts the new baseline at the same row as the content's baseline. In the
			// example, content drawn at y 2 has its baseline at row 32, which is 26 pixels from
			// the bottom, and 58 / 2 - 3 = 26.
			result.baseline = height / 2 - openPar.baseline;
			Rect src = new Rect(0, 0, openPar.getWidth(), openPar.getHeight());
			Rect srcRight = new Rect(0, 0, closePar.getWidth(), closePar.getHeight());
			Rect dest = new Rect((int)spacing, 0, (int)spacing + parWidth, height);
			Rect destRight = new Rect(result.getWidth() - parWidth, 0, result.getWidth(), height);
			canvas.drawBitmap(openPar.bitmap, src, dest, paint);
			canvas.drawBitmap(closePar.bitmap, srcRight, destRight, paint);
			box.bitmap = result.bitmap;
			box.baseline = result.baseline;
		}
		else {
			// The bracket is at least as tall as the content, so the three boxes are simply
			// aligned on their baselines with operandGap between them.
			List<Box> list = new ArrayList<Box>();
			openPar.leftPad = (int)spacing;
			list.add(openPar);
			list.add(box);
			list.add(closePar);
			Box result = joinHorizontally(list, operandGap);
			box.bitmap = result.bitmap;
			box.baseline = result.baseline;
		}
	}
	
	/**
	 * Draws an X from the two diagonals of a size by size square. It is used between product
	 * factors.
	 */
	private Box createCrossSymbol(int level) {
		float size = level < 2 ? smallCrossSize : largeCrossSize;
		Box result = createBox(size, size);
		Canvas canvas = new Canvas(result.bitmap);
		initCanvas(result, canvas);
		setPaintColor(0xff0b9f06);
		canvas.drawLine(0, 0, size, size, paint);
		canvas.drawLine(0, size, size, 0, paint);
		setPaintColor(0xff000000);
		result.baseline = level < 2 ? smallCrossBaseline : largeCrossBaseline;
		return result;
	}
	
	/**
	 * Called after each Canvas is made. It draws nothing, so every box keeps the fully transparent
	 * pixels of a new ARGB_8888 bitmap, and layered boxes show through each other.
	 */
	private void initCanvas(Box box, Canvas canvas) {
		// No background is drawn.
	}
	
	/**
	 * Gives the ink bounds for the paint's current size and typeface, relative to an origin on the
	 * baseline. top is negative for ink above the baseline, and bottom is the descent below it.
	 */
	private Rect measureText(String text) {
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect;
	}
	
	private void setPaintColor(int color) {
		if (colored) {
			paint.setColor(color);
		}
	}

	/**
	 * Lays boxes left to right with their baselines on one row. The height is the tallest part
	 * above a baseline plus the deepest part below one. Example: boxes of height 20 with baseline
	 * 5 and height 10 with baseline 2 give above 15 and below 5, so the height is 20; the second
	 * box goes at y = 15 - 8 = 7, so its baseline row is 15, the same as the first's.
	 */
	protected Box joinHorizontally(List<Box> boxes, int gap) {
		int x = 0;
		int belowHeight = 0;
		int aboveHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < boxes.size(); ++i) {
			Box box = boxes.get(i);
			totalWidth += box.getWidth() + box.leftPad + box.rightPad;
			aboveHeight = Math.max(aboveHeight, box.getHeight() - box.baseline);
			belowHeight = Math.max(belowHeight, box.baseline);
			// The gap is counted only between neighbours, so n boxes add n - 1 gaps to the width.
			if (i < boxes .size() - 1) {
				totalWidth += gap;
			}
		}
		Box result = createBox(totalWidth, aboveHeight + belowHeight);
		result.baseline = belowHeight;
		Canvas canvas = new Canvas(result.bitmap);
		initCanvas(result, canvas);
		for (Box box : boxes) {
			// Puts each box's baseline at row aboveHeight, which is belowHeight up from the
			// result's bottom.
			final int y = aboveHeight - (box.getHeight() - box.baseline);
			canvas.drawBitmap(box.bitmap, x + box.leftPad, y, paint);
			x += box.getWidth() + gap + box.leftPad + box.rightPad;
		}
		result.baseline = belowHeight;
		return result;
	}
	
	/**
	 * Draws name(arg), a wide gap, and then the right-hand side, and places two parallel strokes
	 * in the middle of that gap as the sign between the two sides.
	 */
	public Bitmap renderFunctionHeader(String functionName, String argName, CompoundExpression rightSide) {
		List<Box> boxes = new ArrayList<Box>();
		boxes.add(renderNode(new Expression(ExpressionType.LETTER, functionName), 0));
		boxes.add(renderNode(new Expression(ExpressionType.NONE, "("), 0));
		boxes.add(renderNode(new Expression(ExpressionType.LETTER, argName), 0));
		boxes.add(renderNode(new Expression(ExpressionType.NONE, ")"), 0));
		Box left = joinHorizontally(boxes, smallGap);
		Box right = renderNode(rightSide, 0);
		boxes.clear();
		boxes.add(left);
		boxes.add(right);
		Box result = joinHorizontally(boxes, horizontalGap);
		Canvas canvas = new Canvas(result.bitmap);
		// The strokes are centred in the gap: half the gap past the left part, minus half the
		// stroke length.
		int x = left.getWidth() + horizontalGap / 2 - barLength / 2;
		// The two lines lie barThickness apart, and their midpoint is barOffset above the joined
		// row's baseline.
		int y = result.getHeight() - result.baseline - barThickness / 2 - barOffset;
		canvas.drawLine(x, y, x + barLength, y, paint);
		canvas.drawLine(x, y + barThickness, x + barLength, y + barThickness, paint);
		return result.bitmap;
	}

	/**
	 * A horizontal stroke across the middle of a square, with a baseline that depends on the
	 * level, like the plus symbol below.
	 */
	protected Box createDashSymbol(int level) {
		int size = level < 2 ? smallSymbolSize : largeSymbolSize;
		Box box = createBox(size, size);
		Canvas canvas = new Canvas(box.bitmap);
		initCanvas(box, canvas);
		setPaintColor(0xFF0B9F06);
		canvas.drawLine(0, size / 2, size, size / 2, paint);
		setPaintColor(0xFF000000);
		box.baseline = level < 2 ? smallSymbolBaseline : largeSymbolBaseline;
		return box;
	}
	
	protected Box createPlusSymbol(int level) {
		int size = level < 2 ? smallSymbolSize : largeSymbolSize;
		Box box = createBox(size, size);
		Canvas canvas = new Canvas(box.bitmap);
		initCanvas(box, canvas);
		setPaintColor(0xFF0B9F06);
		canvas.drawLine(0, size / 2, size, size / 2, paint);
		canvas.drawLine(size / 2, 0, size / 2, size, paint);
		setPaintColor(0xFF000000);
		box.baseline = level < 2 ? smallSymbolBaseline : largeSymbolBaseline;
		return box;
	}
	
	/**
	 * Renders at level 0, which uses the full base font size.
	 */
	public Bitmap renderToBitmap(CompoundExpression expression) {
		return renderNode(expression, 0).bitmap;
	}
	
	public Box renderNode(Expression node, int level) {
		return renderNodeScaled(node, level, false);
	}
	
	/**
	 * scaled is true only when the node is a product factor or a sum term. In that case a sum node
	 * wraps itself in spaced brackets, so a sum nested in a product or sum is bracketed, while a
	 * top-level sum or fraction part is not.
	 */
	public Box renderNodeScaled(Expression node, int level, boolean scaled) {
		Box result = null;
		float textSize = baseFontSize;
		// Levels 0 and 1 use the base size. From level 2 each level removes one step, down to the
		// minimum. In dp: level 2 gives 22 - 5 = 17, and level 3 gives 12, which is raised to 13.
		if (level >= 2) {
			textSize -= fontSizeStep * (level - 1);
			if (textSize < minFontSize) {
				textSize = minFontSize;
			}
		}
		paint.setTextSize(textSize);
		if (node.getType() == ExpressionType.EXPRESSION) {
			CompoundExpression expression = (CompoundExpression)node;
			if (expression.getOperation() == OperationType.SIMPLE) {
				if (!expression.isPositive() && expression.getOperand(0).getType() == ExpressionType.EXPRESSION) {
					((CompoundExpression)expression.getOperand(0)).isPositive();
				}
				// A single-operand wrapper is copied into a box of the same size with the same
				// baseline. A negative one still gets its bar further down.
				Box operand = renderNodeScaled(expression.getOperand(0), level, false);
				result = createBox(operand.getWidth(), operand.getHeight());
				Canvas canvas = new Canvas(result.bitmap);
				result.baseline = operand.baseline;
				initCanvas(result, canvas);
				canvas.drawBitmap(operand.bitmap, 0, 0, paint);
			}
			else if (expression.getOperation() == OperationType.FUNCTION) {
				FunctionName function = ((FunctionExpression)expression.getOperand(0)).getFunction();
				// The content sits sqrtTopPad below the top and sqrtLeftPad plus sqrtHookGap from
				// the left. The radical is drawn as an overline, a long diagonal down to the hook
				// point, a thicker stroke up to mid-height, and a short tick.
				if (function == FunctionName.sqrt) {
					Box content = renderNode(expression.getOperand(1), level);
					int width = content.getWidth() + sqrtLeftPad + sqrtHookGap;
					int height = content.getHeight() + sqrtTopPad + sqrtBottomPad;
					result = createBox(width, height);
					// The content's bottom edge sits sqrtBottomPad above the bitmap's bottom, so
					// its baseline moves up by the same amount.
					result.baseline = content.baseline + sqrtBottomPad;
					Canvas canvas = new Canvas(result.bitmap);
					initCanvas(result, canvas);
					canvas.drawBitmap(content.bitmap, sqrtLeftPad + sqrtHookGap, sqrtTopPad, paint);
					setPaintColor(0xffce0602);
					canvas.drawLine(sqrtLeftPad, strokeWidth, width, strokeWidth, paint);
					canvas.drawLine(sqrtHookX, height - strokeWidth, sqrtLeftPad, strokeWidth, paint);
					// The stroke width is reset right after this segment because the paint is
					// shared and later lines expect the default width.
					paint.setStrokeWidth(sqrtStrokeWidth);
					canvas.drawLine(sqrtTickX + strokeWidth, height / 2, sqrtHookX, height - strokeWidth, paint);
					paint.setStrokeWidth(strokeWidth);
					canvas.drawLine(strokeWidth, height / 2 + sqrtTickX, sqrtTickX + strokeWidth, height / 2, paint);
					setPaintColor(0xff000000);
				}
				else if (function == FunctionName.abs) {
					// The content is centred vertically in a box at least as tall as the current
					// text size, with a bar inset by strokeWidth at each side.
					Box content = renderNode(expression.getOperand(1), level);
					int height = (int)Math.max(content.getHeight() + absPadding, textSize);
					result = createBox(content.getWidth() + (operandGap + strokeWidth + absInnerPad) * 2, height);
					
					Canvas canvas = new Canvas(result.bitmap);
					initCanvas(result, canvas);
					canvas.drawBitmap(content.bitmap, operandGap + strokeWidth + absInnerPad, height / 2 - content.getHeight() / 2, paint);
					setPaintColor(0xffce0602);
					canvas.drawLine(strokeWidth, 0, strokeWidth, height, paint);
					canvas.drawLine(result.getWidth() - strokeWidth, 0, result.getWidth() - strokeWidth, height, paint);
					setPaintColor(0xff000000);
					// This is the content's baseline shifted by the top offset used when drawing
					// it. Example: content of height 10 with baseline 2 at text size 22 gives
					// height 22, top offset 11 - 5 = 6, and baseline 8.
					result.baseline = height / 2 - content.getHeight() / 2 + content.baseline;
				}
				else {
					// Other functions put the name box before the argument. The argument must be a
					// CompoundExpression, or the cast throws ClassCastException.
					boolean compactMul = false;
					CompoundExpression operand1 = (CompoundExpression)expression.getOperand(1);
					boolean sqrtMul = 
							operand1.getOperation() == OperationType.FUNCTION
							&& ((FunctionExpression)operand1.getOperand(0)).getFunction() == FunctionName.sqrt;
					boolean absMul = 
							operand1.getOperation() == OperationType.FUNCTION
							&& ((FunctionExpression)operand1.getOperand(0)).getFunction() == FunctionName.abs;
					// The && binds first: the argument goes unbracketed with the tighter gap when
					// it is one positive operand, or when it is a square root or absolute value.
					// For example, a single positive term, which is bracketed otherwise, like a
					// sum.
					if (operand1.operandCount() == 1 && operand1.isPositive() || sqrtMul || absMul) {
						compactMul = true;
					}
					List<Box> boxes = new ArrayList<Box>();
					boxes.add(renderNode(expression.getOperand(0), level));
					Box argument = renderNode(expression.getOperand(1), level);
					if (!compactMul) {
						parenthesize(argument, level);
					}
					boxes.add(argument);
					result = joinHorizontally(boxes, compactMul ? tightProductGap : productGap);
				}
			}
			else if (expression.getOperation() == OperationType.POWER) {
				// The exponent is rendered two levels deeper for a smaller font. The base is
				// bracketed unless it is a plain wrapper or an absolute value, whose bars already
				// delimit it.
				CompoundExpression exponent = (CompoundExpression)expression.getOperand(1);
				CompoundExpression base = (CompoundExpression)expression.getOperand(0);
				boolean openBracket =
						base.getOperation() != OperationType.SIMPLE
						&& !(base.getOperation() == OperationType.FUNCTION && ((FunctionExpression)base.getOperand(0)).getFunction() == FunctionName.abs);
				Box exponentBox = renderNode(exponent, level + 2);
				Box baseBox = renderNode(base, level);
				if (openBracket) {
					parenthesizeWithSpace(baseBox, level, true);
				}
				Box resultBase = baseBox;
				// The base is pushed down by an amount that shrinks by one step per level to a
				// floor. In dp, level 0 gives 5 + 1 = 6, level 1 gives 5, and level 2 and deeper
				// give 4.
				final int baseYDisplacement = Math.max(powerBaseMin - (level - 1) * powerScaleStep, powerMinHeight);
				int width = resultBase.getWidth() + exponentBox.getWidth() + powerGap;
				// Example at level 0: a base of height 20 and an exponent of height 14 give max(20
				// + 6, 14 + 5) = 26. The base fills rows 6 to 26 and the exponent fills rows 0 to
				// 14, so the baseline stays the base's.
				int height = Math.max(resultBase.getHeight() + baseYDisplacement, exponentBox.getHeight() + powerBaseLift);
				result = createBox(width, height);
				result.baseline = resultBase.baseline;
				Canvas canvas = new Canvas(result.bitmap);
				initCanvas(result, canvas);
				canvas.drawBitmap(resultBase.bitmap, 0, height - resultBase.getHeight(), paint);
				canvas.drawBitmap(exponentBox.bitmap, resultBase.getWidth() + powerGap, 0, paint);
			}
			else if (expression.getOperation() == OperationType.PRODUCT) {
				Box cross = createCrossSymbol(level);
				List<Box> boxes = new ArrayList<Box>();
				for (int i = 0; i < expression.operandCount(); ++i) {
					final Box operand = renderNodeScaled(expression.getOperand(i), level, true);
					boxes.add(operand);
					// A factor counts as a function when it is a function call or a power whose
					// base is a function call. Such factors after the first get extra left space.
					boolean currIsFunction =
							((CompoundExpression)expression.getOperand(i)).getOperation() == OperationType.FUNCTION
							|| (((CompoundExpression)expression.getOperand(i)).getOperation() == OperationType.POWER
							&& ((CompoundExpression)((CompoundExpression)expression.getOperand(i)).getOperand(0)).getOperation() == OperationType.FUNCTION);
					if (i > 0) {
						if (currIsFunction) {
							operand.leftPad = productBarGap;
						}
					}
					if (i < expression.operandCount() - 1) {
						if (((CompoundExpression)expression.getOperand(i)).getOperation() == OperationType.FUNCTION && !currIsFunction) {
							operand.rightPad = tightProductGap;
						}
						CompoundExpression next = (CompoundExpression)expression.getOperand(i + 1);
						// A cross goes between factors only when the next factor is a number or a
						// product, so 2 × 3 shows the cross while 2x does not.
						if (next.isNumber() || next.getOperation() == OperationType.PRODUCT) {
							// One cross box is reused for every slot. This works because
							// joinHorizontally only reads its bitmap, and its pads get the same
							// value each time within one level.
							boxes.add(cross);
							int space = level < 2 ? productGapLarge : productGapSmall;
							cross.leftPad = space;
							cross.rightPad = space;
						}
					}
				}					
				result = joinHorizontally(boxes, productSpacing);
			}
			else if (expression.getOperation() == OperationType.SUM) {
				Box plus = createPlusSymbol(level);
				List<Box> boxes = new ArrayList<Box>();
				for (int i = 0; i < expression.operandCount(); ++i) {
					boxes.add(renderNodeScaled(expression.getOperand(i), level, true));
					if (i < expression.operandCount() - 1) {
						// No plus is added before a term that is negative, or whose first operand
						// is a negative compound expression. Those terms carry their own bar from
						// drawVinculum, which serves as the minus sign.
						boolean nextFirstNegative = ((CompoundExpression)expression.getOperand(i + 1)).getOperand(0).getType() == ExpressionType.EXPRESSION && !((CompoundExpression)((CompoundExpression)expression.getOperand(i + 1)).getOperand(0)).isPositive();
						if (((CompoundExpression)expression.getOperand(i + 1)).isPositive() && !nextFirstNegative) {
							boxes.add(plus);
						}
					}
				}
				result = joinHorizontally(boxes, level < 2 ? operatorGapLarge : operatorGapSmall);
				if (scaled) {
					parenthesizeWithSpace(result, level, true);
				}
			}
			else if (expression.getOperation() == OperationType.FRACTION) {
				// Numerator and denominator are rendered one level deeper. At top level that still
				// uses the base font, and from a nested fraction onward the font shrinks.
				int gap = level < 2 ? largeFractionGap : smallFractionGap;
				Box up = renderNode(expression.getOperand(0), level + 1);
				Box down = renderNode(expression.getOperand(1), level + 1);
				int width = Math.max(up.getWidth(), down.getWidth()) + fractionPadding * 2;
				int height = up.getHeight() + down.getHeight() + gap;
				int barPos = up.getHeight() + gap / 2;
				result = createBox(width, height);
				// Example: numerator 20, denominator 18 and gap 10 give height 48, bar at row 25,
				// and baseline 48 - 25 - 5 = 18, which is the denominator's top edge, half a gap
				// below the bar.
				result.baseline = height - barPos - gap / 2;
				Canvas canvas = new Canvas(result.bitmap);
				initCanvas(result, canvas);
				canvas.drawBitmap(up.bitmap, (width - up.getWidth()) / 2, 0, paint);
				setPaintColor(0xff0b9f06);
				canvas.drawLine(0, barPos, width, barPos, paint);
				setPaintColor(0xff000000);
				canvas.drawBitmap(down.bitmap, (width - down.getWidth()) / 2, up.getHeight() + gap, paint);
			}
			else if (expression.getOperation() == OperationType.INFINITY) {
				if (infinityBitmap == null) {
					infinityBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.infinity);
				}
				Box infSym = new Box();
				// The size follows the text size. At text size 36 the copy is 36 by 18 pixels
				// after truncation.
				infSym.bitmap = Bitmap.createScaledBitmap(infinityBitmap, (int)(70 * textSize / 36 / 1.9f), (int)(textSize / 1.9f), true);
				infSym.baseline = 0;
				List<Box> boxes = new ArrayList<Box>();
				// The sign is always drawn here, as a plus or a dash, which is why the vinculum
				// step below skips InfinityExpression instances.
				if (expression.isPositive()) {
					boxes.add(createPlusSymbol(level));
				}
				else {
					boxes.add(createDashSymbol(level));
				}
				boxes.add(infSym);
				result = joinHorizontally(boxes, operatorGapSmall);
			}
			// A negative composite gets its bar here, after its own layout, so it is drawn outside
			// any brackets added above.
			if (!expression.isPositive() && !(expression instanceof InfinityExpression)) {
				drawVinculum(result, level);
			}
		}
		else {
			String text = node.getText();
			// Letters other than π and e are slanted and drawn in the UI typeface. Numbers, those
			// two constants and all other text use the math typeface.
			if (node.getType() == ExpressionType.LETTER && !text.equals("π") && !text.equals("e")) {
				paint.setTextSkewX(-0.25f);
				paint.setTypeface(uiTypeface);
			}
			else {
				paint.setTypeface(mathTypeface);
			}
			if (node.getText().equals("(") || node.getText().equals(")")) {
				setPaintColor(0xFF2146D5);
			}
			else if (node.getText().equals("x")) {
				setPaintColor(0xFF2192A3);
			}
			else if (node.getType() == ExpressionType.FUNCTION || node.getType() == ExpressionType.BAR) {
				setPaintColor(0xFFCE0602);
			}
			else if (node.getType() == ExpressionType.NUMBER || node.getType() == ExpressionType.LETTER) {
				setPaintColor(0xFFff6000);
			}
			// The box is trimmed to the ink bounds, so its baseline is the descent, bounds.bottom,
			// counted up from its bottom edge.
			Rect bounds = measureText(text);
			result = createBox(bounds.right - bounds.left, bounds.bottom - bounds.top);
			result.baseline = bounds.bottom;
			Canvas canvas = new Canvas(result.bitmap);
			initCanvas(result, canvas);
			// Shifting by the negated bounds puts the ink's top-left corner at the bitmap origin.
			canvas.drawText(text, -bounds.left, -bounds.top, paint);
			// Skew, typeface and color are reset so the next node does not inherit this node's
			// settings from the shared paint.
			paint.setTextSkewX(0);
			paint.setTypeface(uiTypeface);
			setPaintColor(0xFF000000);
		}
		return result;
	}
	
	/**
	 * Dimensions are rounded up to whole pixels. Bitmap.createBitmap throws
	 * IllegalArgumentException if either one is zero after rounding, for example for text with no
	 * ink.
	 */
	protected Box createBox(float width, float height) {
		Box box = new Box();
		box.baseline = 0;
		box.bitmap = Bitmap.createBitmap((int)Math.ceil(width), (int)Math.ceil(height), Bitmap.Config.ARGB_8888);
		return box;
	}
	
	/**
	 * Affects only later renders. Bitmaps already returned keep the colors they were drawn with.
	 */
	public void setColored(boolean colored) {
		this.colored = colored;
	}
	
	
}
