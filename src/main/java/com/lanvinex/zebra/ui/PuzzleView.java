/*
 * Custom Android view that draws a Puzzle as a grid of tiles and lets the player edit it by touch.
 * Each row has its own colour and icon strip. A cell with one remaining possibility shows a large
 * icon, while other cells show a ring of small icons for values not excluded. Tapping a cell with
 * several possibilities opens a three-cell popup around it, where tapping a value sets or excludes
 * it depending on the mode toggled by the centre sign. setPuzzle must be called before touches
 * arrive, and each edit calls saveState first so restoreState can step back.
 */
package com.lanvinex.zebra.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanvinex.zebra.R;
import com.lanvinex.zebra.puzzle.Puzzle;

public class PuzzleView extends View {
	
	/**
	 * Each entry is a light and dark ARGB pair. Entry 0 colours the selection popup, and row i's
	 * tile background uses entry i + 1.
	 */
	private static final int[][] gradient = {
			{0xFFCCCCCC, 0xFF444444},
			{0xFF7EF692, 0xFF357940},
			{0xFFEDA155, 0xFFA46F3B},
			{0xFFEDE255, 0xFFA49C3B},
			{0xFFED5955, 0xFFA43E3B},
			{0xFF4AACC3, 0xFF265965},
			{0xFFC3E753, 0xFF839C38},
			{0xFFD04BAF, 0xFF792C66},
			{0xFF8A53C9, 0xFF4C2E6F}};
	/**
	 * Icon strips indexed by row. initImages cuts each strip into seven itemSize-wide tiles, one
	 * per value, so the grid can have at most seven rows and seven columns.
	 */
	private static final int[] images = {
		R.drawable.houses,
		R.drawable.flags,
		R.drawable.cigarettes,
		R.drawable.drinks,
		R.drawable.animals,
		R.drawable.transports,
		R.drawable.sports
	};
	/**
	 * The same strips at a 14-pixel tile size, used for the small candidate icons inside an
	 * unresolved cell.
	 */
	private static final int[] images14 = {
		R.drawable.houses14,
		R.drawable.flags14,
		R.drawable.cigarettes14,
		R.drawable.drinks14,
		R.drawable.animals14,
		R.drawable.transports14,
		R.drawable.sports14
	};

	private Puzzle puzzle;
	/**
	 * Cell of the open popup, with x holding the row and y the column; null means no popup is
	 * open.
	 */
	private Point selectedItem;
	/**
	 * True makes a value tap call set, false makes it call exclude. The centre sign in the popup
	 * flips it.
	 */
	private boolean setExclude = true;
	private Bitmap[][] bigImages;
	private Bitmap[][] smallImages;
	private Bitmap[] backImages;
	private Bitmap setImage;
	private Bitmap excludeImage;

	public interface PuzzleEventListener {
		void onChange();
		void onSolved(boolean solvedCorrectly);
	}
	private PuzzleEventListener puzzleEventListener; 
	/**
	 * Tile edge in pixels. The grid pitch is itemSize + 2 + padding, for example 45 with seven
	 * columns and 47 with fewer.
	 */
	private int itemSize = 42;
	/**
	 * Set by setPuzzle: 1 for seven or more columns, otherwise 3.
	 */
	private int padding;

	public PuzzleView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		// Bitmaps are cut once here from the initial itemSize, before any puzzle is known.
		initImages();
	}
	
	private void initImages() {
		Resources res = getResources();
		
		bigImages = new Bitmap[images.length][];
		for (int img = 0; img < images.length; ++img) {
			bigImages[img] = new Bitmap[7];
			
			Bitmap bm = BitmapFactory.decodeResource(res, images[img]);
			
			for (int i = 0; i < 7; ++i) {
				// Tile i is the itemSize square starting at x = i * itemSize, so tile 3 starts at
				// pixel 126.
				bigImages[img][i] = Bitmap.createBitmap(bm, i * itemSize, 0, itemSize, itemSize, null, false);
			}
		}
		smallImages = new Bitmap[images14.length][]; 
		for (int img = 0; img < images14.length; ++img) {
			smallImages[img] = new Bitmap[7];
			Bitmap bm = BitmapFactory.decodeResource(res, images14[img]);
			
			for (int i = 0; i < 7; ++i) {
				smallImages[img][i] = Bitmap.createBitmap(bm, i * 14, 0, 14, 14, null, false);
			}
		}
		setImage = BitmapFactory.decodeResource(res, R.drawable.set);
		excludeImage = BitmapFactory.decodeResource(res, R.drawable.exclude);
		
		backImages = new Bitmap[7];
		for (int i = 0; i < 7; ++i) {
			backImages[i] = Bitmap.createBitmap(itemSize, itemSize, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(backImages[i]);

			// A dark-to-light rounded gradient fills the whole tile first, as the outer layer.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[]{gradient[i + 1][1], gradient[i + 1][0]});
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setBounds(0, 0, itemSize, itemSize);
			gd.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gd.draw(canvas);
			
			// The colours are reversed and the bounds inset by 1, so the first gradient shows only
			// as a one-pixel rim.
			gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[]{gradient[i + 1][0], gradient[i + 1][1]});
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setBounds(1, 1, itemSize - 1, itemSize - 1);
			gd.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gd.draw(canvas);
		}
	}
	
	public void setPuzzle(Puzzle puzzle) {
		this.puzzle = puzzle;
		// No layout pass or redraw is requested here.
		padding = puzzle.getCols() >= 7 ? 1 : 3;
	}
	
	public PuzzleEventListener getPuzzleEventListener() {
		return puzzleEventListener;
	}

	public void setPuzzleEventListener(PuzzleEventListener puzzleEventListener) {
		this.puzzleEventListener = puzzleEventListener;
	}

	public void reset() {
		// Only the puzzle and the selection are reset. setExclude keeps its mode, and the listener
		// is not notified.
		puzzle.reset();
		selectedItem = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
	    // Without a puzzle the current width is kept. With one, the desired width is one pitch per
	    // column, for example 47 * 5 = 235. An EXACTLY spec then overrides this and an AT_MOST
	    // spec caps it.
	    int result = getWidth();
	    if (puzzle != null) {
	    	result = (itemSize + 2 + padding) * puzzle.getCols();
	    }

	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    }
	    if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(result, specSize);
	    }

	    return result;
	}

	private int measureHeight(int measureSpec) {
		// Falls back to 320 pixels without a puzzle; otherwise one pitch per row, constrained by
		// the spec as in measureWidth.
		int result = 320;
	    if (puzzle != null) {
	    	result = (itemSize + 2 + padding) * puzzle.getRows();
	    }

	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;
	    }
	    if (specMode == MeasureSpec.AT_MOST) {
	        result = Math.min(result, specSize);
	    }

	    return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (puzzle != null) {
			int rows = puzzle.getRows();
			int cols = puzzle.getCols();
			// Horizontal offset that centres the grid. For example, a view width of 480 with five
			// columns gives (480 - 235) / 2 = 122.
			int left = (getWidth() - (itemSize + 2 + padding) * puzzle.getCols()) / 2;
			for (int i = 0; i < rows; ++i) {
				for (int j = 0; j < cols; ++j) {
					// Centre of cell (i, j); with the example above, cell (0, 0) centres at x 143,
					// y 24. The row index doubles as the image type.
					drawItem(canvas, i, j, 
							(itemSize + 2 + padding) * j + left + itemSize / 2,
							(itemSize + 2 + padding) * i + itemSize / 2 + padding, 
							itemSize, i);
				}
			}
			// Drawn after the grid so the popup covers the neighbouring cells.
			if (selectedItem != null) {
				drawSelectedItem(canvas);
			}
		}
	}

	private void drawItem(Canvas canvas, int i, int j, float x, float y, int itemSize, int type) {
		canvas.drawBitmap(backImages[type], x - itemSize / 2, y - itemSize / 2, null);
		// A single remaining possibility is drawn as that value's large icon, centred on the tile.
		if (puzzle.getPossibilitiesNum(i, j) == 1) {
			Bitmap image = bigImages[type][puzzle.getFirstPossibility(i, j)];
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2, null);
		} else {
			// Ring radius is 42 * 3 / 8 - 1 = 14 pixels. Value p sits at angle p * 2π / cols, and
			// value 0 sits directly below the centre because cos gives the y offset.
			int r = itemSize * 3 / 8 - 1;
			for (int p = 0; p < puzzle.getCols(); ++p) {
				float angle = (float)(p * 2 * Math.PI / puzzle.getCols());
				Bitmap image = smallImages[type][p];
				// Excluded values leave a gap in the ring, so each value keeps a fixed position.
				if (!puzzle.isExcluded(i, j, p)) {
					canvas.drawBitmap(image, 
							(float)(x + r * Math.sin(angle) - image.getWidth() / 2), 
							(float)(y + r * Math.cos(angle) - image.getHeight() / 2), 
							null);
				}
			}
		}
	}

	private void drawSelectedItem(Canvas canvas) {
		RectF selectedRect = getSelectedRect();
		// The popup frame uses gradient entry 0 with the same two-pass outer and inner gradient as
		// the tiles, then a flat fill 2 pixels inside.
		Paint paint = new Paint();
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{gradient[0][1], gradient[0][0]});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setBounds((int)selectedRect.left, (int)selectedRect.top, 
				(int)selectedRect.right, (int)selectedRect.bottom);
		gd.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gd.draw(canvas);

		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{gradient[0][0], gradient[0][1]});
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setBounds((int)selectedRect.left + 1, (int)selectedRect.top + 1, 
				(int)selectedRect.right - 1, (int)selectedRect.bottom - 1);
		gd.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
		gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gd.draw(canvas);
		
		paint.setColor(gradient[0][0]);
		RectF inRect = new RectF(selectedRect.left + 2, selectedRect.top + 2, 
				selectedRect.right - 2, selectedRect.bottom - 2);
		canvas.drawRoundRect(inRect, 5, 5, paint);

		// Zero saturation draws the icons of excluded values in greyscale.
		Paint bwPaint = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		bwPaint.setColorFilter(filter);

		// Alpha is lowered only after the fill is drawn, so the fill stays opaque while the
		// rectangles over excluded icons are half-transparent.
		paint.setAlpha(128);
		
		// Value ring radius is 42 * 9 / 8 - 2 = 45 pixels, about one pitch from the centre, so the
		// icons sit over the neighbouring cells.
		int r = itemSize * 9 / 8 - 2;
		float x = selectedRect.centerX();
		float y = selectedRect.centerY();
		
		for (int p = 0; p < puzzle.getCols(); ++p) {
			float angle = (float)(p * 2 * Math.PI / puzzle.getCols());
			// Icons come from the selected row's strip, so the popup offers that row's values.
			Bitmap image = bigImages[selectedItem.x][p];
			float left = (float)(x + r * Math.sin(angle) - image.getWidth() / 2);
			float top = (float)(y + r * Math.cos(angle) - image.getHeight() / 2);
			if (puzzle.isExcluded(selectedItem.x, selectedItem.y, p)) {
				canvas.drawBitmap(image, left, top, bwPaint);
				canvas.drawRect(left, top, left + image.getWidth(), top + image.getHeight(), 
						paint);
			} else {
				canvas.drawBitmap(image, left, top, null);
			}
		}
		
		// The centre sign shows the current mode: setImage while setExclude is true, excludeImage
		// otherwise.
		if (setExclude) {
			canvas.drawBitmap(setImage, x - setImage.getWidth() / 2 + padding, 
					y - setImage.getHeight() / 2 + padding, null);
		} else {
			canvas.drawBitmap(excludeImage, x - excludeImage.getWidth() / 2 + padding, 
					y - excludeImage.getHeight() / 2 + padding, null);
		}
	}

	/**
	 * Returns a square popup centred on the selected cell, with the centre moved one cell inward
	 * from any grid edge so the popup stays over the grid. For example, cell (0, 6) of a 7 by 7
	 * grid centres on (1, 5).
	 */
	private RectF getSelectedRect() {
		int r = selectedItem.x;
		int c = selectedItem.y;
		if (r == 0) { 
			r = 1;
		}
		if (c == 0) {
			c = 1;
		}
		if (r == puzzle.getRows() - 1) {
			r = puzzle.getRows() - 2; 
		}
		if (c == puzzle.getCols() - 1) {
			c = puzzle.getCols() - 2;
		}
		
		int left = (getWidth() - (itemSize + 2 + padding) * puzzle.getCols()) / 2;
		int x = (itemSize + 2 + padding) * c + left + itemSize / 2;
		int y = (itemSize + 2 + padding) * r + itemSize / 2 + padding;
		// Three tiles plus 8 pixels, which is 134 at itemSize 42; the rectangle then adds 1 pixel
		// on each side.
		int size =  itemSize * 3 + 8;
		
		return new RectF(
				x - size / 2 - 1,
				y - size / 2 - 1,
				size / 2 + x + 1,
				size / 2 + y + 1);
	}

	/**
	 * Acts only on ACTION_UP but returns true for every event, so the view keeps receiving the
	 * gesture. puzzle is read without a null check.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		float eventX = event.getX();
		float eventY = event.getY();

		int cols = puzzle.getCols();
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (selectedItem != null) {
				RectF selectedRect = getSelectedRect(); 
				if (selectedRect.contains(eventX, eventY)) {
					// Hit-test radius is 47 pixels, 2 more than the ring drawn in
					// drawSelectedItem.
					int r = itemSize * 9 / 8;
					float x = selectedRect.centerX();
					float y = selectedRect.centerY();

					// An itemSize square at the popup centre toggles the mode without changing the
					// puzzle.
					RectF signRect = new RectF(
							x - itemSize / 2,
							y - itemSize / 2,
							itemSize / 2 + x,
							itemSize / 2 + y);
					if (signRect.contains(eventX, eventY)) {
						setExclude = !setExclude;
						invalidate();
						return true;
					}
					for (int p = 0; p < cols; ++p) {
						float angle = (float)(p * 2 * Math.PI / cols);
						float left = (float)(x + r * Math.sin(angle) - itemSize / 2);
						float top = (float)(y + r * Math.cos(angle) - itemSize / 2);

						// Each value's hit box is an itemSize square around where its icon is
						// drawn; the first match in value order wins.
						RectF rect = new RectF(left, top, itemSize + left, itemSize + top);						
						if (rect.contains(eventX, eventY)) {
							// State is saved before the change, so restoreState can return to the
							// puzzle as it was before this tap.
							puzzle.saveState();
							if (setExclude) {
								puzzle.set(selectedItem.x, selectedItem.y, p);
							} else {
								puzzle.exclude(selectedItem.x, selectedItem.y, p);
							}
							selectedItem = null;
							invalidate();
							if (puzzleEventListener != null) {
								// Solved takes priority, so onChange is not sent for the edit that
								// completes the puzzle.
								if (puzzle.isSolved()) {
									puzzleEventListener.onSolved(puzzle.isSolvedCorrectly());
								} else {
									puzzleEventListener.onChange();									
								}
							}
							// Neighbouring values' hit boxes overlap with six or more values.
							break;
						}
					}
					// A tap inside the popup that hits no value is still consumed and leaves the
					// popup open.
					return true;
				}
			}
			// Taps outside the popup, or taps made with no popup open, select a grid cell.
			int left = (getWidth() - (itemSize + 2 + padding) * cols) / 2;
			// Row and column come from integer division by the pitch. For example, with pitch 47
			// and left 122, a tap at (200, 100) gives row 2, column 1.
			if (eventY < (itemSize + 2 + padding) * puzzle.getRows() &&
					eventX < (itemSize + 2 + padding) * cols + left &&
					eventX > left) {
				int r = (int) (eventY / (itemSize + 2 + padding));
				int c = (int) (eventX - left) / (itemSize + 2 + padding);
				// The popup opens only for cells with more than one possibility, and tapping a
				// resolved cell closes any open popup.
				if (puzzle.getPossibilitiesNum(r, c) > 1) {
					selectedItem = new Point(r, c);
				} else {
					selectedItem = null;
				}
				invalidate();
			} else {
				selectedItem = null;
				invalidate();
			}
		}
		return true; 
	}

	public void restoreState() {
		// Only the puzzle is restored and redrawn; the selection and the listener are left
		// untouched.
		puzzle.restoreState();
		invalidate();
	}
}
