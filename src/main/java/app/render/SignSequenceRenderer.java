/*
 * Renders a sign table as a bitmap: a top row of interval bounds and, under it, a row showing the
 * function's sign at and between those bounds, each row labelled in a left-hand column.
 * renderExpression walks the SignConstraintList once, rendering each distinct bound into outList
 * and recording signs in signList. In signList, index 2i holds the sign at bound i and index 2i+1
 * the sign on the stretch after it, with null marking an excluded or uncovered place. The sign row
 * is then drawn from those two lists, and the rows and labels are composed into one framed grid
 * whose bitmap is returned. The static layout sizes are set in the constructor, so it must run
 * before rendering.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.signs.CompoundExpression;
import app.signs.Expression;
import app.signs.Expression.ExpressionType;
import app.signs.InfinityExpression;
import app.signs.Interval;
import app.signs.Sign;
import app.signs.SignConstraint;
import app.signs.SignConstraintList;

import java.util.ArrayList;
import java.util.List;

public class SignSequenceRenderer extends EquationRenderer {

    /**
     * Pixel sizes shared by every instance because they are static; each constructor call
     * recomputes them from its own Context's density, so the values from the most recent instance
     * apply to all.
     */
    private static int itemGap;
    private static int edgePadding;
    private static int labelWidth;
    private static int lineWidth;
    private static int rowHeight;

    public SignSequenceRenderer(Context context) {
        super(context);

        itemGap = DensityUtils.dpToPx(context, 50.0f);
        edgePadding = DensityUtils.dpToPx(context, 8.0f);
        labelWidth = DensityUtils.dpToPx(context, 60.0f);
        lineWidth = DensityUtils.dpToPx(context, 7.0f);
        rowHeight = DensityUtils.dpToPx(context, 45.0f);
    }

    /**
     * Each interval in signConstraints must be a SignConstraint, since its sign is read through a
     * cast; func and varName only feed the bottom-left label.
     */
    public Bitmap renderExpression(String func, String varName, SignConstraintList signConstraints) {
        int maxHeight = 0;

        List<Box> outList = new ArrayList<>();
        List<Sign> signList = new ArrayList<>();
        List<CompoundExpression> outListExpr = new ArrayList<>();

        CompoundExpression lastExpr = null;
        for (Interval interval : signConstraints) {
            CompoundExpression lowerBound = interval.getLower();
            CompoundExpression upperBound = interval.getUpper();
            Sign sign = ((SignConstraint) interval).getSign();

            // A bound that isSameAs the previous upper bound is not rendered again, so adjacent
            // intervals such as [a, b) and [b, c] share one box for b.
            if (lastExpr == null || !lastExpr.isSameAs(lowerBound)) {
                Box boxStart = renderNode(interval.getLower(), 0);
                if (boxStart.getHeight() > maxHeight) maxHeight = boxStart.getHeight();

                outList.add(boxStart);
                outListExpr.add(lowerBound);
                // The gap from the previous bound to this one is outside the constraints.
                if (lastExpr != null) {
                    signList.add(null);
                }
            }

            // A finite exclusive lower bound gets a null point entry, unless it is the previous
            // upper bound, whose point entry already exists; infinite bounds take the inclusive
            // path.
            if (!interval.isLowerInclusive() && !(lowerBound instanceof InfinityExpression)) {
                if (lowerBound.isSameAs(lastExpr) && lastExpr != null) {

                } else {
                    signList.add(null);
                }

            } else {
                // An inclusive lower bound overwrites a null left by the previous exclusive upper
                // bound at the same point, so the point shows this interval's sign.
                if (lowerBound.isSameAs(lastExpr) && signList.get(signList.size() - 1) == null) {
                    signList.set(signList.size() - 1, sign);
                } else {
                    signList.add(sign);
                }
            }

            // For a non-degenerate interval, append the gap sign and then the upper point's entry:
            // null for a finite exclusive upper bound, the sign otherwise. A point interval like
            // [a, a] adds only its point entry. Example: if the list ends [+, +, null] after
            // (-inf, 2), a following negative [2, +inf) overwrites that null and appends two more,
            // giving [+, +, -, -, -].
            if (!lowerBound.isSameAs(upperBound)) {
                signList.add(sign);
                if (!interval.isUpperInclusive() && !(upperBound instanceof InfinityExpression)) {
                    if (signList.get(signList.size() - 1) != null) {
                        signList.add(null);
                    }
                } else {
                    signList.add(sign);
                }
            }

            // lastExpr tracks the rightmost bound handled so the next interval can tell whether
            // its lower bound continues from it.
            if (!lowerBound.isSameAs(upperBound)) {
                Box box = renderNode(interval.getUpper(), 0);
                maxHeight = box.getHeight();
                outList.add(box);
                outListExpr.add(upperBound);
                lastExpr = upperBound;
            } else {
                lastExpr = lowerBound;
            }

        }

        System.out.println(signConstraints);
        System.out.println(outListExpr);
        System.out.println(signList);

        // Bounds sit in a row itemGap apart; the sign row is that width plus edgePadding on each
        // side, and one rowHeight tall.
        Box leqSequence = joinHorizontally(outList, itemGap);

        Box intGraph = createBox(leqSequence.getWidth() + edgePadding * 2, rowHeight);
        Canvas toCanvas = new Canvas(intGraph.bitmap);

        // Two bounds with the same sign at both ends and between, as for one sign over (-inf,
        // +inf), get a single symbol centred in the whole row instead of per-position symbols.
        if (outList.size() == 2 && (signList.get(0) == signList.get(1)) && signList.get(0) == signList.get(2)) {

            Sign signToDraw = signList.get(0);

            Box sign;
            Expression expressionToRender;

            // Symbol for a sign: the number 0 for NUL, a plus or dash for POSITIVE or NEGATIVE,
            // and a question mark for anything else, null included.
            if (signToDraw == Sign.NUL) {
                expressionToRender = new Expression(ExpressionType.NUMBER, "0");
                sign = renderNode(expressionToRender, 0);
            } else if (signToDraw == Sign.POSITIVE) {
                sign = createPlusSymbol(0);
            } else if (signToDraw == Sign.NEGATIVE) {
                sign = createDashSymbol(0);
            } else {
                expressionToRender = new Expression(ExpressionType.NUMBER, "?");
                sign = renderNode(expressionToRender, 0);
            }

            toCanvas.drawBitmap(sign.bitmap, (intGraph.getWidth() / 2) - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);

        } else {

            // X is the left edge of box i in sign-row coordinates: it starts at edgePadding and
            // advances by the box width plus itemGap, the spacing given to joinHorizontally, so
            // symbols line up under the bounds above.
            int X = edgePadding;
            for (int i = 0; i < outList.size(); i++) {
                Box box = outList.get(i);
                Box nextBox = null;

                // get the next bx
                if (i < outList.size() - 1) {
                    nextBox = outList.get(i + 1);
                }

                // Indices past the end of signList read as null.
                Sign currentSign = (2 * i < signList.size() ? signList.get(2 * i) : null);
                Sign nextSign = (2 * i < signList.size() - 1 ? signList.get(2 * i + 1) : null);

                if (currentSign != null) {
                    // A point symbol is skipped when the following gap has the same sign, since
                    // the gap symbol then stands for both.
                    if (currentSign != nextSign) {

                        Box sign;
                        Expression expressionToRender;

                        if (currentSign == Sign.NUL) {
                            expressionToRender = new Expression(ExpressionType.NUMBER, "0");
                            sign = renderNode(expressionToRender, 0);
                        } else if (currentSign == Sign.POSITIVE) {
                            sign = createPlusSymbol(0);
                        } else if (currentSign == Sign.NEGATIVE) {
                            sign = createDashSymbol(0);
                        } else {
                            expressionToRender = new Expression(ExpressionType.NUMBER, "?");
                            sign = renderNode(expressionToRender, 0);
                        }

                        // check if it is the last one:
                        if (i > 0 && i == outList.size() - 1 && nextSign == null && currentSign == signList.get(2 * i - 1)) {
                            Box boxBefore = outList.get(i - 1);

                            // endBefore is the previous box's left edge; adding half its width
                            // gives its centre.
                            int endBefore = X - itemGap - boxBefore.getWidth();
                            int startNext = X + box.getWidth();
                            int midCenter = (endBefore + (boxBefore.getWidth() / 2) + startNext + edgePadding) / 2;

                            toCanvas.drawBitmap(sign.bitmap, midCenter - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);
                        } else {
                            toCanvas.drawBitmap(sign.bitmap, (X + (box.getWidth() / 2)) - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);
                        }
                    }
                } else {
                    // currentSign == null
                    int centreLine = X + (box.getWidth() / 2);

                    // An excluded or uncovered point is drawn as two vertical lines lineWidth
                    // apart, centred under the bound and inset one pixel from the row's top and
                    // bottom.
                    toCanvas.drawLine(centreLine - (lineWidth / 2), 1, centreLine - (lineWidth / 2), rowHeight - 1, paint);
                    toCanvas.drawLine(centreLine + (lineWidth / 2), 1, centreLine + (lineWidth / 2), rowHeight - 1, paint);
                }

                if (nextSign != null) {
                    // Skip the gap before the last bound when that bound's point has the same
                    // sign, because the last iteration draws one merged symbol for both.
                    if (!(i == outList.size() - 2 && nextSign == signList.get(2 * i + 2))) {


                        Box sign;
                        Expression expressionToRender;

                        if (nextSign == Sign.NUL) {
                            expressionToRender = new Expression(ExpressionType.NUMBER, "0");
                            sign = renderNode(expressionToRender, 0);
                        } else if (nextSign == Sign.POSITIVE) {
                            sign = createPlusSymbol(0);
                        } else if (nextSign == Sign.NEGATIVE) {
                            sign = createDashSymbol(0);
                        } else {
                            expressionToRender = new Expression(ExpressionType.NUMBER, "?");
                            sign = renderNode(expressionToRender, 0);
                        }


                        // First gap with the same sign as the first point: one symbol is centred
                        // between the row's left edge and the next bound's centre. Example: X = 8,
                        // width 40, itemGap 50, next width 30 give endNext 113 and midCenter 56.
                        if (i == 0 && currentSign == nextSign) {

                            // centre between the left edge and the middle of the next box
                            int startCur = 0;
                            int endNext = X + box.getWidth() + itemGap + (nextBox.getWidth() / 2);
                            int midCenter = (startCur + endNext) / 2;

                            toCanvas.drawBitmap(sign.bitmap, midCenter - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);

                        } else if (i == outList.size() - 1 && currentSign == nextSign) {

                            // Last bound with a matching gap entry after it uses the same merged
                            // placement as the last-point case.
                            Box boxBefore = outList.get(i - 1);

                            int endBefore = X - itemGap - boxBefore.getWidth();
                            int startNext = X + box.getWidth();
                            int midCenter = (endBefore + (boxBefore.getWidth() / 2) + startNext + edgePadding) / 2;

                            toCanvas.drawBitmap(sign.bitmap, midCenter - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);
                        } else {
                            // Otherwise the symbol is centred between this box's centre and the
                            // next box's centre; with no next box the far end is itemGap past this
                            // box's right edge. Example: X = 8, width 40, itemGap 50, next width
                            // 30: (28 + 113) / 2 = 70.
                            int startCur = box.getWidth() / 2 + X;
                            int endCur = box.getWidth() + X;

                            int endNext = (nextBox != null ? nextBox.getWidth() / 2 : 0);
                            endNext += endCur + itemGap;

                            int midCenter = (startCur + endNext) / 2;

                            // render in between
                            toCanvas.drawBitmap(sign.bitmap, midCenter - (sign.bitmap.getWidth() / 2), (rowHeight / 2) - (sign.bitmap.getHeight() / 2), paint);
                        }
                    }
                }

                X += box.getWidth() + itemGap;
            }

        }

        // The grid has a label column labelWidth + 2 * edgePadding wide and two rows: the bounds
        // with edgePadding above and below, then the sign row at full height. The sign row starts
        // one edgePadding left of the bounds, which matches X starting at edgePadding, so each
        // symbol stays under its bound.
        Box finalImage = createBox(labelWidth + edgePadding * 4 + leqSequence.getWidth(), leqSequence.getHeight() + edgePadding * 2 + intGraph.getHeight());
        Canvas canvas = new Canvas(finalImage.bitmap);

        canvas.drawBitmap(leqSequence.bitmap, edgePadding * 3 + labelWidth, edgePadding, paint);
        canvas.drawBitmap(intGraph.bitmap, labelWidth + edgePadding * 2, leqSequence.getHeight() + edgePadding * 2, paint);

        // Lines are inset by strokeWidth so the frame stays inside the bitmap; the second
        // horizontal line separates the two rows, and a vertical line at the label column's edge
        // separates labels from content.
        canvas.drawLine(strokeWidth, strokeWidth, finalImage.getWidth() - strokeWidth, strokeWidth, paint);
        canvas.drawLine(strokeWidth, leqSequence.getHeight() + edgePadding * 2 + strokeWidth, finalImage.getWidth() - strokeWidth, leqSequence.getHeight() + edgePadding * 2 + strokeWidth, paint);
        canvas.drawLine(strokeWidth, finalImage.getHeight() - strokeWidth, finalImage.getWidth() - strokeWidth, finalImage.getHeight() - strokeWidth, paint);
        canvas.drawLine(strokeWidth, strokeWidth, strokeWidth, finalImage.getHeight() - strokeWidth, paint);

        canvas.drawLine(finalImage.getWidth() - strokeWidth, strokeWidth, finalImage.getWidth() - strokeWidth, finalImage.getHeight() - strokeWidth, paint);

        canvas.drawLine(edgePadding * 2 + labelWidth, 0, edgePadding * 2 + labelWidth, finalImage.getHeight(), paint);

        // The top-left cell always shows the letter x, whatever varName is, centred in that cell.
        Box axis = renderNode(new Expression(ExpressionType.LETTER, "x"), 0);
        canvas.drawBitmap(axis.bitmap, (labelWidth + edgePadding * 2) / 2 - axis.getWidth() / 2, (edgePadding * 2 + leqSequence.getHeight()) / 2 - axis.getHeight() / 2, paint);

        List<Box> boxes = new ArrayList<>();
        // The bottom-left label spells func(varName) from separately rendered pieces joined with
        // smallGap, centred in its cell.
        boxes.add(renderNode(new Expression(ExpressionType.LETTER, func), 0));
        boxes.add(renderNode(new Expression(ExpressionType.NONE, "("), 0));
        boxes.add(renderNode(new Expression(ExpressionType.LETTER, varName), 0));
        boxes.add(renderNode(new Expression(ExpressionType.NONE, ")"), 0));

        Box f_of_x = joinHorizontally(boxes, smallGap);
        canvas.drawBitmap(f_of_x.bitmap, (labelWidth + edgePadding * 2) / 2 - f_of_x.getWidth() / 2, edgePadding * 2 + leqSequence.getHeight() + intGraph.getHeight() / 2 - f_of_x.getHeight() / 2, paint);


        return finalImage.bitmap;
    }
}
