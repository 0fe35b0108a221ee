/*
 * Renders a sign table as an Android bitmap, with a header column for the variable and for
 * name(variable), a row of interval endpoints and a row of signs. createSignTable walks the
 * ensemble once. It records one drawing per distinct endpoint and a signs list that alternates
 * endpoint and gap entries. It then lays the endpoints out with fixed spacing, draws signs or
 * double bars onto a strip whose x positions follow that layout, and composes both rows with
 * borders. The sizes are static fields set in the constructor, so each new instance overwrites
 * them for every instance.
 */
package com.melnebex.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melnebex.avelmath.impl.Element;
import com.melnebex.avelmath.impl.Expression;
import com.melnebex.avelmath.impl.Infinity;
import com.melnebex.avelmath.impl.Interval;
import com.melnebex.avelmath.impl.Sign;
import com.melnebex.avelmath.impl.SignEnsemble;
import com.melnebex.avelmath.impl.SignInterval;

import java.util.ArrayList;
import java.util.List;

public class SignTableDrawer extends Drawer {

	private final static String TAG = SignTableDrawer.class.getSimpleName();
	
	private static int INTERVAL_SPACE;
	private static int PADDING;
	private static int HEADER;
	private static int DOMAIN_BAR_SPACE;
	private static int SIGNS_HEIGHT;
	
	/**
	 * Converts the dp sizes to pixels for this context's display density.
	 */
	public SignTableDrawer(Context context) {
		super(context);
		
		INTERVAL_SPACE = Util.dpToPixels(context, 50);
		PADDING = Util.dpToPixels(context, 8);
		HEADER = Util.dpToPixels(context, 60);
		DOMAIN_BAR_SPACE = Util.dpToPixels(context, 7);
		SIGNS_HEIGHT = Util.dpToPixels(context, 45);
	}
	
	/**
	 * Expects the ensemble's intervals in left-to-right order, each one a SignInterval, because
	 * the cast below and the prevEnd comparisons rely on both.
	 */
	public Bitmap createSignTable(String name, String variable, SignEnsemble ensemble) {
		
		List<ExpBitmap> bitmaps = new ArrayList<Drawer.ExpBitmap>();
		List<Sign> signs = new ArrayList<Sign>();
		List<Expression> exps = new ArrayList<Expression>();
		int height = 0;

		// Holds the last endpoint already recorded, so that an interval starting where the
		// previous one ended shares that endpoint's drawing and its signs entry.
		Expression prevEnd = null;
		int i = 0;
		for (Interval interval : ensemble) {
			Expression start = interval.getA();
			Expression end = interval.getB();
			Sign sign = ((SignInterval) interval).getSign();

			// A start that is not the previous end becomes a new endpoint column.
			if (prevEnd == null || !prevEnd.equals(start)) {
				ExpBitmap startBitmap = draw(interval.getA(), 0);
				if (startBitmap.getHeight() > height) 
					height = startBitmap.getHeight();
				bitmaps.add(startBitmap);
				exps.add(start);
				// The gap from the previous end to this start is outside the ensemble.
				if (prevEnd != null)
					signs.add(null);
			}

			// The signs list alternates point and gap: signs[2k] is the sign at endpoint k and
			// signs[2k+1] the sign on the gap after it. A null entry marks an excluded endpoint or
			// gap. A closed start replaces the null left by the previous open end at the same
			// point.
			if (interval.isClosedA() || start instanceof Infinity) {
				// Example: (-inf,2) negative then [2,+inf) positive. The first interval leaves
				// signs [NEG,NEG,null], and the closed start at 2 turns that null into POS.
				if (start.equals(prevEnd) && signs.get(signs.size()-1) == null)
					signs.set(signs.size()-1, sign);
				else 
					signs.add(sign);
			} else {
				// An open start that continues the previous end adds nothing, because that
				// endpoint's entry already exists.
				if (!start.equals(prevEnd) || prevEnd == null)
					signs.add(null);
			}
			// Because prevEnd now holds the start, the end check below skips a point interval such
			// as [a,a], which has a single endpoint.
			prevEnd = start;

			// A non-degenerate interval adds its gap sign and then its end entry: the sign if the
			// end is closed or infinite, otherwise null.
			if (!start.equals(end)) {
				// add endSign
				signs.add(sign);

				// add nul
				if (interval.isClosedB() || end instanceof Infinity) {
					signs.add(sign);
				} else {
					// The entry just added is the interval's sign, so an open end is recorded as
					// null here unless that sign is itself null.
					if (signs.get(signs.size()-1) != null)
						signs.add(null);
				}
			}

			if (!prevEnd.equals(end)) {
				ExpBitmap endBitmap = draw(interval.getB(), 0);
				height = endBitmap.getHeight();
				bitmaps.add(endBitmap);
				exps.add(end);
				prevEnd = end;
			}

			i++;
		}
		
		System.out.println(ensemble);
		System.out.println(exps);
		System.out.println(signs);
		
		// Lays the endpoint drawings side by side, INTERVAL_SPACE apart. The sign loop below steps
		// x by the same width plus spacing.
		ExpBitmap domainBitmap = alignBitmaps(bitmaps, INTERVAL_SPACE);
		
		ExpBitmap signBitmap = newBitmap(domainBitmap.getWidth() + 2*PADDING, SIGNS_HEIGHT);
		Canvas canvas = new Canvas(signBitmap.bitmap);
		
		// Example: (-inf,+inf) positive gives two endpoints and signs [POS,POS,POS], so a single
		// plus is centred instead of three.
		if (bitmaps.size() == 2 && signs.get(0) == signs.get(1) && signs.get(0) == signs.get(2)) {
			// draw only one sign
			Bitmap bmp;
			Sign onlySign = signs.get(0);
			if (onlySign == Sign.NUL)
				bmp = draw(new Element(Element.Type.NUMBER, "0"), 0).bitmap;
			else if (onlySign == Sign.POSITIVE)
				bmp = createPlusBitmap(0).bitmap;
			else if (onlySign == Sign.NEGATIVE)
				bmp = createMinusBitmap(0).bitmap;
			else
				bmp = draw(new Element(Element.Type.NUMBER, "?"), 0).bitmap;

			int x = signBitmap.getWidth()/2 - bmp.getWidth()/2;
			
			canvas.drawBitmap(bmp, x, SIGNS_HEIGHT/2 - bmp.getHeight()/2, paint);
		} else {
			// Starts at PADDING because the sign strip is later drawn PADDING further left than
			// the endpoint row, which lines x up with the endpoint row's origin.
			int x = PADDING;
			for (i = 0; i < bitmaps.size(); i++) {
				ExpBitmap currentBitmap = bitmaps.get(i);
				ExpBitmap nextBitmap;

				if (i < bitmaps.size()-1)
					nextBitmap = bitmaps.get(i+1);
				else
					nextBitmap = null;

				// For endpoint i, signs[2i] is the sign at the point and signs[2i+1] the sign on
				// the gap to its right.
				Sign leftSign, rightSign;
				if (i*2 < signs.size())
					leftSign = signs.get(i*2);
				else
					leftSign = null;

				if (i*2 < signs.size()-1)
					rightSign = signs.get(i*2+1);
				else
					rightSign = null;

				// draw leftSign
				if (leftSign != null) {
					int bitmapX;
					// A point sign equal to the gap after it is not drawn at the point, because
					// the gap's sign already shows it.
					if (leftSign != rightSign) {
						Bitmap bmp;
						if (leftSign == Sign.NUL)
							bmp = draw(new Element(Element.Type.NUMBER, "0"), 0).bitmap;
						else if (leftSign == Sign.POSITIVE)
							bmp = createPlusBitmap(0).bitmap;
						else if (leftSign == Sign.NEGATIVE)
							bmp = createMinusBitmap(0).bitmap;
						else
							bmp = draw(new Element(Element.Type.NUMBER, "?"), 0).bitmap;
						
						// At the last endpoint, a sign equal to the gap before it is centred
						// between the previous endpoint's centre and the strip's right edge,
						// covering both as one span.
						if (i > 0 && i == bitmaps.size()-1 && rightSign == null && leftSign == signs.get(i*2-1)) {
							ExpBitmap prevBitmap = bitmaps.get(i-1);
							bitmapX = x - INTERVAL_SPACE - prevBitmap.getWidth();
							
							int first = bitmapX + prevBitmap.getWidth()/2;
							int second = bitmapX + prevBitmap.getWidth() + INTERVAL_SPACE + currentBitmap.getWidth() + PADDING;
							bitmapX = (first + second)/2 - bmp.getWidth()/2;
						} else {
							bitmapX = currentBitmap.getWidth()/2 + x - bmp.getWidth()/2;
						}
						
						canvas.drawBitmap(bmp, bitmapX, SIGNS_HEIGHT/2 - bmp.getHeight()/2, paint);
					}
				} else {
					// A null point entry means the endpoint is excluded, so two vertical bars
					// DOMAIN_BAR_SPACE apart are drawn at its centre.
					canvas.drawLine(x + currentBitmap.getWidth()/2 - DOMAIN_BAR_SPACE/2,
							1, 
							x + currentBitmap.getWidth()/2 - DOMAIN_BAR_SPACE/2,
							SIGNS_HEIGHT - 1, paint);
					canvas.drawLine(x + currentBitmap.getWidth()/2 + DOMAIN_BAR_SPACE/2,
							1, 
							x + currentBitmap.getWidth()/2 + DOMAIN_BAR_SPACE/2,
							SIGNS_HEIGHT - 1, paint);
				}

				// draw rightSign
				if (rightSign != null ) {
					// Skips the last gap when its sign matches the final endpoint, because the
					// final endpoint's branch draws it across both.
					if (!(i == bitmaps.size()-2 && rightSign == signs.get(i*2+2))) {
						Bitmap bmp;
						if (rightSign == Sign.NUL)
							bmp = draw(new Element(Element.Type.NUMBER, "0"), 0).bitmap;
						else if (rightSign == Sign.POSITIVE)
							bmp = createPlusBitmap(0).bitmap;
						else if (rightSign == Sign.NEGATIVE)
							bmp = createMinusBitmap(0).bitmap;
						else
							bmp = draw(new Element(Element.Type.NUMBER, "?"), 0).bitmap;
						
						int bitmapX;
						if (i == 0 && leftSign == rightSign) { // first
							// Centres the sign between the strip's left edge and the next
							// endpoint's centre, because the first endpoint's own sign is merged
							// into this gap.
							int first = x + currentBitmap.getWidth() + INTERVAL_SPACE + nextBitmap.getWidth()/2;
							int last = 0;
							bitmapX = (first + last)/2 - bmp.getWidth()/2;
						} else if (i == bitmaps.size()-1 && leftSign == rightSign) { // last
							// Centres the sign between the previous endpoint's centre and the
							// strip's right edge.
							ExpBitmap prevBitmap = bitmaps.get(i-1);
							bitmapX = x - INTERVAL_SPACE - prevBitmap.getWidth();
							
							int first = bitmapX + prevBitmap.getWidth()/2;
							int second = bitmapX + prevBitmap.getWidth() + INTERVAL_SPACE + currentBitmap.getWidth() + PADDING;
							bitmapX = (first + second)/2 - bmp.getWidth()/2;
						} else {
							// Any other gap sign is centred between this endpoint's centre and the
							// next endpoint's centre.
							int nextBitmapWidth = 0;
							if (nextBitmap != null)
								nextBitmapWidth = nextBitmap.getWidth();

							bitmapX = (x + currentBitmap.getWidth()/2 + 
									x + currentBitmap.getWidth() + INTERVAL_SPACE + nextBitmapWidth/2)/2 - bmp.getWidth()/2;
						}
						canvas.drawBitmap(bmp, bitmapX, SIGNS_HEIGHT/2 - bmp.getHeight()/2, paint);
					}
				}

				x += currentBitmap.getWidth() + INTERVAL_SPACE;
			}
		}
		
		// draw main
		ExpBitmap resultBitmap = newBitmap(HEADER + domainBitmap.getWidth() + 4*PADDING, domainBitmap.getHeight() + 2*PADDING + signBitmap.getHeight());
		// The header column is HEADER + 2*PADDING wide. The endpoint row sits PADDING below the
		// top, and the sign row starts just under the middle border.
		canvas = new Canvas(resultBitmap.bitmap);
		
		// draw bitmaps
		canvas.drawBitmap(domainBitmap.bitmap, 3*PADDING + HEADER, PADDING, paint);
		canvas.drawBitmap(signBitmap.bitmap, 2*PADDING + HEADER, domainBitmap.getHeight() + 2*PADDING, paint);
		
		// draw borders
		canvas.drawLine(LINE_WIDTH, LINE_WIDTH, resultBitmap.getWidth() - LINE_WIDTH, LINE_WIDTH, paint); // top
		// Sits at the same y where the sign strip is drawn, dividing the endpoint row from the
		// sign row.
		canvas.drawLine(LINE_WIDTH, LINE_WIDTH + domainBitmap.getHeight() + 2*PADDING, resultBitmap.getWidth() - LINE_WIDTH, domainBitmap.getHeight() + LINE_WIDTH + 2*PADDING, paint); // middle
		canvas.drawLine(LINE_WIDTH, resultBitmap.getHeight() - LINE_WIDTH, resultBitmap.getWidth() - LINE_WIDTH, resultBitmap.getHeight() - LINE_WIDTH, paint); // bottom
		canvas.drawLine(LINE_WIDTH, LINE_WIDTH, LINE_WIDTH, resultBitmap.getHeight() - LINE_WIDTH, paint); // left
		canvas.drawLine(resultBitmap.getWidth() - LINE_WIDTH, LINE_WIDTH, resultBitmap.getWidth() - LINE_WIDTH, resultBitmap.getHeight() - LINE_WIDTH, paint); // right

		// Separates the header column from the table body over the full height.
		canvas.drawLine(HEADER + 2*PADDING, 0, HEADER + 2*PADDING, resultBitmap.getHeight(), paint);
		
		// The variable label is centred in the header cell of the endpoint row.
		ExpBitmap xBmp = draw(new Element(Element.Type.LETTER, variable), 0);
		canvas.drawBitmap(xBmp.bitmap, 
				(PADDING*2+HEADER)/2 - xBmp.getWidth()/2, 
				(PADDING*2 + domainBitmap.getHeight())/2 - xBmp.getHeight()/2, paint);
		
		// The name(variable) label is built from four drawings joined with EXPRESSION_NAME_SPACE
		// and centred in the header cell of the sign row.
		List<ExpBitmap> fxBitmaps = new ArrayList<Drawer.ExpBitmap>();
		fxBitmaps.add(draw(new Element(Element.Type.LETTER, name), 0));
		fxBitmaps.add(draw(new Element(Element.Type.NONE, "("), 0));
		fxBitmaps.add(draw(new Element(Element.Type.LETTER, variable), 0));
		fxBitmaps.add(draw(new Element(Element.Type.NONE, ")"), 0));
		
		ExpBitmap fxBmp = alignBitmaps(fxBitmaps, EXPRESSION_NAME_SPACE);
		canvas.drawBitmap(fxBmp.bitmap, 
				(PADDING*2+HEADER)/2 - fxBmp.getWidth()/2, 
				PADDING*2 + domainBitmap.getHeight() + signBitmap.getHeight()/2 - fxBmp.getHeight()/2, paint);
		
		return resultBitmap.bitmap;
	}
	
}
