/*
 * Draws a puzzle's rules as a grid of small house-shaped tiles and lets a tap toggle whether a
 * rule is covered. Item images are cut once from resource strips into a table indexed by row and
 * value. Measuring sizes the view from the rule count and screen orientation. onDraw assigns each
 * rule a slot and hands it to the drawing method for its concrete rule type. dispatchTouchEvent
 * repeats the same slot layout to map a tap back to a rule, so the two layout loops must be
 * changed together.
 */
package com.lanvinex.zebra.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvinex.zebra.R;
import com.lanvinex.zebra.puzzle.Puzzle;
import com.lanvinex.zebra.puzzle.rule.LeftRule;
import com.lanvinex.zebra.puzzle.rule.NextRule;
import com.lanvinex.zebra.puzzle.rule.PositionRule;
import com.lanvinex.zebra.puzzle.rule.Rule;
import com.lanvinex.zebra.puzzle.rule.SameRule;

import java.util.Collections;
import java.util.List;

public class RulesView extends View {

	// {fill, border} colour pairs per rule type
	private static final int[][] gradient = {
		{0xFF7EA5F6, 0xFF354B79},
		{0xFF7EF692, 0xFF357940},
		{0xFFF5F67E, 0xFF797935},
		{0xFF7EF6DD, 0xFF35796B}
	};

	/**
	 * Each strip is cut into seven itemSize-wide frames side by side, so frame j starts at x = 23
	 * * j; frame 3, for example, starts at x = 69.
	 */
	private static final int[] images23 = { R.drawable.houses23,
         R.drawable.flags23, R.drawable.cigarettes23, R.drawable.drinks23,
         R.drawable.animals23, R.drawable.transports23, R.drawable.sports23 };
	
	/**
	 * Indexed [row][value], matching the getRow/getValue pairs the rules return.
	 */
	private Bitmap[][] medImages;
	
	// med-sized ones for rules view
	private int itemSize = 23;
	
	private Puzzle puzzle;
	/**
	 * Computed from itemSize, which is declared above it: 23 * 2 + 6 = 52, room for two images
	 * plus margins and a gap.
	 */
	private int ruleWidth = itemSize * 2 + 6;
	/**
	 * Overwritten by every measure call (6 in portrait, 1 in landscape); onDraw and touch handling
	 * use whatever value the last measure left.
	 */
	private int padding = 2;
	/**
	 * When true, covered rules take the slots after all uncovered ones instead of keeping their
	 * list position.
	 */
	private boolean coveredToBack;
	private boolean showBrokenRules;
	
	public RulesView(Context ctx, AttributeSet attrSet)
	{
		super(ctx, attrSet);
		initImages();
	}
	
	private void initImages()
	{
		Resources res = getResources();
		medImages = new Bitmap[images23.length][];
		
		for (int i = 0; i < images23.length; i++)
		{
			medImages[i] = new Bitmap[7];
			Bitmap b = BitmapFactory.decodeResource(res, images23[i]);
            for (int j = 0; j < 7; j++)
            {
				// Copies the j-th square out of the strip. A null matrix means the region is
				// copied unscaled.
				medImages[i][j] = Bitmap.createBitmap(b, itemSize * j, 0, itemSize, itemSize, null, false);
            }
		}
	}

	public void setCoveredToBack(boolean coveredToBack) {
		this.coveredToBack = coveredToBack;
	}

	public void setPuzzle(Puzzle puzzle)
	{
		this.puzzle = puzzle;
		// reset dereferences the puzzle, so it uncovers every rule of the newly set puzzle and
		// requests a redraw.
		reset();
	}
	
	public void reset()
	{
		for (Rule r : puzzle.getRules())
		{
			r.setCovered(false);
		}
		invalidate();
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * The natural width is one row of tiles: portrait (52 + 6) * 5 = 290, landscape (52 + 1) * 3 =
	 * 159. With no puzzle it falls back to the current width. An EXACTLY spec replaces the result
	 * and an AT_MOST spec caps it.
	 */
	private int measureWidth (int measureSpec)
	{
		int result = getWidth();
		int cols = 5;
        padding = 6;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	cols = 3;
        	padding = 1;
        }
		
		if (puzzle != null)
		{
			result = (ruleWidth + padding) * cols;
		}

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY)
			result = specSize;
		
		if (specMode == MeasureSpec.AT_MOST)
			result = Math.min(result, specSize);
		
		return result;
	}

	private int measureHeight (int measureSpec)
	{
		// The height is 160 until a puzzle is set.
		int result = 160;
		int cols = 5;
        padding = 6;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	cols = 3;
        	padding = 1;
        }
		
		if (puzzle != null)
		{
			int rules = puzzle.getRules().size();
            // Row height is itemSize + padding + 12, and rows = ceil(rules / cols). For example,
            // 20 rules in portrait give 4 rows * 41 = 164; in landscape they give 7 rows * 36 =
            // 252.
            result = (int)((itemSize + padding + 12) * Math.ceil((float)rules / cols));
		}
		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY)
			result = specSize;
		
		if (specMode == MeasureSpec.AT_MOST)
			result = Math.min(result, specSize);
		
		return result;
	}
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		if (puzzle != null)
		{
			List<Rule> rules = puzzle.getRules();
			
			// The column count comes from the actual width, not the orientation constant; for
			// example, a width of 290 gives 290 / 58 = 5 columns. leftPad splits the leftover
			// pixels to centre the grid.
			int cols = getWidth() / (ruleWidth + padding);
			int leftPad = (getWidth() - (cols * (ruleWidth + padding))) / 2;
            int nextCoveredSlot = 0;
            int nextSlot = 0;

            // covered rules are placed after all uncovered ones when coveredToBack is set
            for (Rule r : rules)
            {
	            if (!r.isCovered())
	            	nextCoveredSlot++;
            }

            for (Rule rule : rules)
            {
            	boolean hide = rule.isCovered();

            	int i;
                // Example: rules A, B (covered), C with coveredToBack. nextCoveredSlot starts at
                // 2, so A goes to slot 0, B to slot 2 and C to slot 1.
                if (hide && coveredToBack)
                	i = nextCoveredSlot++;
                else
                	i = nextSlot++;
                
            	int x = leftPad + (i % cols) * (ruleWidth + padding);
            	// The 10 px offset leaves room for roofs, which rise up to 7 px above y.
            	int y = (i/cols) * (itemSize + padding + 12) + 10;
				
        		// A rule of any other type is not drawn, which leaves its slot empty.
        		if (rule instanceof SameRule)
        		{
        			drawRule(canvas, (SameRule)rule, x, y, hide);
        		}
        		else if (rule instanceof NextRule)
        		{
        			drawRule(canvas, (NextRule)rule, x, y, hide);
        		}
        		else if (rule instanceof LeftRule)
        		{
        			drawRule(canvas, (LeftRule)rule, x, y, hide);
        		}
        		else if (rule instanceof PositionRule)
        		{
        			drawRule(canvas, (PositionRule)rule, x, y, hide);
        		}
            }
		}
	}
	
	/**
	 * Builds a single gable peaking at mid-width 5 px above the walls and uses colour pair 0. The
	 * two items sit at x + 2 and x + 27.
	 */
	private void drawRule (Canvas canvas, SameRule rule, float x, float y, boolean hide)
	{
	    Path house = new Path();
	    house.moveTo(x, y - 2);
	    house.lineTo(x + ruleWidth / 2, y - 7);
	    house.lineTo(x + ruleWidth, y - 2);
	    house.lineTo(x + ruleWidth, y + itemSize + 2);
	    house.lineTo(x, y + itemSize + 2);
	    house.lineTo(x, y - 2);
	    drawRoof(canvas, house, rule.isPossible(puzzle), 0);
	    drawWalls(canvas, 0, x, y - 2, x + ruleWidth + 1, y + itemSize + 3);
	    
	    Paint bw = getBWPaintIfHide(hide);
		Bitmap imgL = medImages[rule.getRow1()][rule.getValue1()];
		canvas.drawBitmap(imgL, x + 2, y, bw);
		Bitmap imgR = medImages[rule.getRow2()][rule.getValue2()];
		canvas.drawBitmap(imgR, x + itemSize + 4, y, bw);
		
		if (hide)
		{
			hideRule(canvas, house);
		}
	}
	
	/**
	 * Builds two gables at quarter and three-quarter width, with colour pair 1.
	 */
	private void drawRule (Canvas canvas, NextRule rule, float x, float y, boolean hide)
	{
	    Path house = new Path();
	    house.moveTo(x, y - 2);
	    house.lineTo(x + ruleWidth/4, y - 7);
	    house.lineTo(x + ruleWidth/2, y - 2);
	    house.lineTo(x + ruleWidth*3/4, y - 7);
	    house.lineTo(x + ruleWidth, y - 2);
	    house.lineTo(x + ruleWidth, y + itemSize + 2);
	    house.lineTo(x, y + itemSize + 2);
	    house.lineTo(x, y - 2);
	    drawRoof(canvas, house, rule.isPossible(puzzle), 1);
	    drawWalls(canvas, 1, x, y - 2, x + ruleWidth + 1, y + itemSize + 3);
	    
	    Paint bw = getBWPaintIfHide(hide);
		Bitmap imgL = medImages[rule.getRow1()][rule.getValue1()];
		canvas.drawBitmap(imgL, x + 2, y, bw);
		Bitmap imgR = medImages[rule.getRow2()][rule.getValue2()];
		canvas.drawBitmap(imgR, x + itemSize + 4, y, bw);
		
		if (hide)
		{
			hideRule(canvas, house);
		}
	}
	
	/**
	 * Draws two half-width houses side by side, both with colour pair 2, one item in each.
	 */
	private void drawRule (Canvas canvas, LeftRule rule, float x, float y, boolean hide)
	{
        boolean possible = rule.isPossible(puzzle);
	    Path house1 = new Path();
	    house1.moveTo(x, y - 2);
	    house1.lineTo(x + ruleWidth/4, y - 7);
	    house1.lineTo(x + ruleWidth/2 - 1, y - 2);
	    house1.lineTo(x + ruleWidth/2 - 1, y + itemSize + 2);
	    house1.lineTo(x, y + itemSize + 2);
	    house1.lineTo(x, y - 2);
	    drawRoof(canvas, house1, possible, 2);
	    drawWalls(canvas, 2, x, y - 2, x + ruleWidth/2, y + itemSize + 3);
	    
	    Path house2 = new Path();
	    // Writes a copy of house1 shifted right by 27 px into house2 and leaves house1 itself
	    // unmoved.
	    house1.offset(itemSize + 4, 0, house2);
	    drawRoof(canvas, house2, possible, 2);
	    drawWalls(canvas, 2, x + itemSize + 4, y - 2, x + ruleWidth/2 + itemSize + 4, y + itemSize + 3);
		    
	    Paint bw = getBWPaintIfHide(hide);
		Bitmap imgL = medImages[rule.getRowL()][rule.getValueL()];
		canvas.drawBitmap(imgL, x + 1, y, bw);
		Bitmap imgR = medImages[rule.getRowR()][rule.getValueR()];
		canvas.drawBitmap(imgR, x + itemSize + 5, y, bw);
		
		if (hide)
		{
			hideRule(canvas, house1);
			hideRule(canvas, house2);
		}
	}
	
	/**
	 * The roof has one small bump per puzzle column, with a tall peak at the rule's column, and
	 * the image is centred under that peak. For 5 columns: dx = 29 / 4 / 2 = 3 and dxb = 26 - 12 =
	 * 14. Four bumps of 6 plus a peak of 28 add up to the full 52.
	 */
	private void drawRule (Canvas canvas, PositionRule rule, float x, float y, boolean hide)
	{
		int dx = (ruleWidth - itemSize) / (puzzle.getCols() - 1) / 2;
		int dxb = ruleWidth / 2 - (puzzle.getCols() - 1) * dx;
		
	    Path house = new Path();
	    house.moveTo(x, y - 2);
	    for (int i = 0; i < rule.getCol(); i++)
	    {
	    	house.rLineTo(dx, -3);
	    	house.rLineTo(dx, 3);
	    }
	    house.rLineTo(dxb, -7);
	    house.rLineTo(dxb, 7);
	    for (int i = rule.getCol() + 1; i < puzzle.getCols(); i++)
	    {
	    	house.rLineTo(dx, -3);
	    	house.rLineTo(dx, 3);
	    }
	    house.lineTo(x + ruleWidth, y + itemSize + 2);
	    house.lineTo(x, y + itemSize + 2);
	    house.lineTo(x, y - 2);
	    
	    drawRoof(canvas, house, rule.isPossible(puzzle), 3);
	    drawWalls(canvas, 3, x, y - 2, x + ruleWidth + 1, y + itemSize + 3);
	    
	    Paint bw = getBWPaintIfHide(hide);
		Bitmap img = medImages[rule.getRow()][rule.getValue()];
		// The tall peak's apex lies at x + 2 * dx * col + dxb; subtracting half the image width
		// centres the image there.
		canvas.drawBitmap(img, x + dx*2*rule.getCol() + dxb - img.getWidth()/2, y, bw);

		if (hide)
		{
			hideRule(canvas, house);
		}
	}
	
	/**
	 * Fills the outline with the light colour of the pair, then strokes it 1 px wide. The stroke
	 * is red when showBrokenRules and possible are both true, and the pair's dark colour
	 * otherwise.
	 */
	private void drawRoof (Canvas canvas, Path house, boolean possible, int grad)
	{
	    Paint solidPaint = new Paint();
	    solidPaint.setColor(gradient[grad][0]);
	    canvas.drawPath(house, solidPaint);
	    
	    Paint darkPaint = new Paint();
            if (showBrokenRules && possible)
            {
                darkPaint.setColor(Color.RED);
            }
            else
            {
                darkPaint.setColor(gradient[grad][1]);
            }
	    darkPaint.setStyle(Paint.Style.STROKE);
	    darkPaint.setStrokeWidth(1f);
	    canvas.drawPath(house, darkPaint);
	}
	
	/**
	 * The walls are drawn after the roof and cover the outline's body from y1 down, so only the
	 * roof above stays visible. The inner rectangle is inset 1 px at the sides and bottom and its
	 * gradient runs the other way, which leaves the outer gradient showing as a thin edge.
	 */
	private void drawWalls (Canvas canvas, int grad, float x, float y1, float x1, float y2)
	{
        GradientDrawable outerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {gradient[grad][1], gradient[grad][0]});
        outerGradient.setShape(GradientDrawable.RECTANGLE);
        outerGradient.setBounds((int)x, (int)y1, (int)x1, (int)y2);
        outerGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        outerGradient.draw(canvas);
        GradientDrawable innerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {gradient[grad][0], gradient[grad][1]});
        innerGradient.setShape(GradientDrawable.RECTANGLE);
        innerGradient.setBounds((int)x + 1, (int)y1, (int)x1 - 1, (int)y2 - 1);
        innerGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        innerGradient.draw(canvas);
	}
	
	/**
	 * Returns null when the rule is not hidden, and drawBitmap then draws normally. Saturation 0
	 * renders the images in greyscale.
	 */
	private Paint getBWPaintIfHide (boolean hide)
	{
	    Paint bw = null;
		if (hide)
		{
		    bw = new Paint();
		    ColorMatrix m = new ColorMatrix();
		    m.setSaturation(0.0f);
		    ColorMatrixColorFilter f = new ColorMatrixColorFilter(m);
		    bw.setColorFilter(f);
		}
		
		return bw;
	}

        /**
         * Only ACTION_UP does anything, but every event returns true, so this view consumes the
         * whole gesture. The puzzle is read without a null check, so setPuzzle must come first.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                List<Rule> rules = puzzle.getRules();

                int cols = getWidth() / (ruleWidth + padding);
                int leftPad = (getWidth() - (cols * (ruleWidth + padding))) / 2;
                int nextCoveredSlot = 0;
                int nextSlot = 0;

                for (Rule r : rules)
                {
                    if (!r.isCovered())
                        nextCoveredSlot++;
                }

                for (Rule rule : rules)
                {
                    boolean hide = rule.isCovered();

                    int i;
                    if (hide && coveredToBack)
                        i = nextCoveredSlot++;
                    else
                        i = nextSlot++;

                    int x = leftPad + (i % cols) * (ruleWidth + padding);
                    int y = (i / cols) * (itemSize + padding + 12) + 10;

                    // The hit box reaches 10 px above the walls to include the roof and 2 px past
                    // the tile's right edge.
                    RectF touchArea = new RectF(x, y - 10, x + ruleWidth + 2, y + itemSize + 2);
                    if (touchArea.contains(event.getX(), event.getY()))
                    {
                        // Only the first rule whose box contains the tap is toggled; break stops
                        // the search there.
                        rule.setCovered(!rule.isCovered());
                        invalidate();
                        break;
                    }
                }

                return true;
            }
            else
                return true;
        }

    /**
     * Lays a 50% grey wash (alpha 128 of 255) over the outline.
     */
    private void hideRule(Canvas canvas, Path rule)
    {
        Paint transPaint = new Paint();
        transPaint.setColor(Color.GRAY);
        transPaint.setAlpha(128);
        canvas.drawPath(rule, transPaint);
    }

    /**
     * Reorders the list returned by getRules. This method does not redraw, so the caller must
     * invalidate the view.
     */
    public void shuffle()
    {
        Collections.shuffle(puzzle.getRules());
    }

    /**
     * Sorting is delegated to the puzzle, and the view is not invalidated here either.
     */
    public void sort()
    {
        puzzle.sortRules();
    }
}
