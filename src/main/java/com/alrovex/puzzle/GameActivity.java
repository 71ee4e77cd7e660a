/*
 * Runs one round of a six-piece picture puzzle. onCreate reads the window size and background id
 * from the launching intent. placePuzzles then fits the background between two side columns and
 * records each piece's target size and position, and createImages cuts each piece from the
 * background with its mask and parks it in a random side-column slot. onTouch drags a piece,
 * enlarging it to board size while held; on release the piece snaps to its target if that is the
 * nearest target, and otherwise returns to its slot. When tilesToSet reaches zero,
 * showFinishAnimation darkens the screen, releases balloons that pop when touched, plays a song
 * and after 10.5 seconds restarts the activity with the next background, while onResume and
 * onPause bind and release a BackgroundSoundService for background music.
 */
package com.alrovex.puzzle;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class GameActivity extends ActionBarActivity implements OnTouchListener {

	private ArrayList<Puzzel> puzzels = new ArrayList<>();
	/**
	 * Mask drawables for pieces 0 to 5, in the same order as cornerList and
	 * initialSizeProportions; loadMasks fills it once.
	 */
	private ArrayList<Drawable> masks = new ArrayList<>();
	/**
	 * Top-left corner of each piece as a fraction of the board's width and height; getBitmapPart
	 * uses it to crop the background, and placePuzzles and onTouch use it to place targets on
	 * screen.
	 */
	private ArrayList<PuzzlePoint> cornerList = new ArrayList<>();
	/**
	 * Side-column slot each piece starts in, indexed by piece; a piece dropped away from its
	 * target animates back here.
	 */
	private ArrayList<Point> initialPositions = new ArrayList<>();
	/**
	 * Width and height of each piece as a fraction of the board; placePuzzles multiplies them by
	 * the board's pixel size to get fullSizes.
	 */
	private ArrayList<PuzzleSize> initialSizeProportions = new ArrayList<>();
	/**
	 * Pixel size of each piece while it waits in a side column; fullSizes' width divided by this
	 * width gives the enlarge ratio used in onTouch.
	 */
	private ArrayList<PuzzleSize> initialSizes = new ArrayList<>();
	/**
	 * Slot numbers 0 to 5 already handed out by getRandomPosition, so no two pieces share a slot.
	 */
	private ArrayList<Integer> randomPositions = new ArrayList<>();
	private ArrayList<Drawable> puzzelPics = new ArrayList<>();
	/**
	 * Board-size pixel dimensions of each piece, filled by placePuzzles; createImages and onTouch
	 * read them by piece index, so placePuzzles must run first.
	 */
	private ArrayList<PuzzleSize> fullSizes = new ArrayList<>();
	/**
	 * Screen position of each piece's target on the board; isCloseToTile compares a drop point
	 * against all six.
	 */
	private ArrayList<Point> fullPositions = new ArrayList<>();
	/**
	 * Vertical margin taken off the available height; onCreate sets it to 0.
	 */
	private Integer marginsH = 0;
	/**
	 * Pieces not yet snapped onto the board; each correct drop decrements it, and reaching 0
	 * starts the finish sequence.
	 */
	private int tilesToSet = 6;
	/**
	 * Top-left pixel of the board, set by placePuzzles and recomputed on every release in onTouch.
	 */
	private Point startPoint;
	/**
	 * Width over height of the board; placePuzzles and onTouch fit the board to this ratio.
	 */
	private float imageRatio = 1.4769231f;
	/**
	 * Fraction of the window width taken by each side column; two columns of 0.17 leave 66% of the
	 * width for the board.
	 */
	private Float marginSize = 0.17f;
	/**
	 * Balloon side length as a fraction of window width; at 1196 px wide this gives (int) 95.68 =
	 * 95 px.
	 */
	private static float balloonSize = 0.08f;
	private ImageView puzzleBackground;
	/**
	 * Offset between the finger and the dragged view's margins, captured on ACTION_DOWN and
	 * applied on each ACTION_MOVE; all pieces share this one pair.
	 */
	private int _yDelta = 0;
	private int _xDelta = 0;
	/**
	 * Static, so these hold the last window size written by any instance; onCreate overwrites them
	 * from the launching intent before any layout code reads them.
	 */
	private static float sizeWidth = 1196f;
	private static float sizeHeight = 768f;
	/**
	 * Full-screen black overlay, held invisible by a finished fade until the puzzle is solved.
	 */
	private View finishBackground;
	/**
	 * Pixel value of a 0 dip offset computed in onCreate; it is added to the board's top and
	 * subtracted from the height.
	 */
	private int px;
	private RelativeLayout rootLayout;
	private BackgroundSoundService soundService;
	/**
	 * Background picture index 0 to 23; getBitmapPart and placePuzzles map it to a drawable, and
	 * the finish sequence passes the next value to the restarted activity.
	 */
	private int currentBackgroundId = 0;

	/**
	 * Cuts one puzzle piece out of the current background using its mask.
	 */
	private Bitmap getBitmapPart(int itemId) {
		// The full background is decoded again for every piece; ids 0 to 23 each select one
		// drawable, and the crop below needs one of them to have matched.
		Bitmap mainBitmap = null;

		if (currentBackgroundId == 0) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background1);
		}

		if (currentBackgroundId == 1) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background2);
		}

		if (currentBackgroundId == 2) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background3);
		}

		if (currentBackgroundId == 3) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background4);
		}

		if (currentBackgroundId == 4) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background5);
		}

		if (currentBackgroundId == 5) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background6);
		}

		if (currentBackgroundId == 6) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background7);
		}

		if (currentBackgroundId == 7) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background8);
		}

		if (currentBackgroundId == 8) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background9);
		}

		if (currentBackgroundId == 9) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background10);
		}

		if (currentBackgroundId == 10) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background11);
		}

		if (currentBackgroundId == 11) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background12);
		}

		if (currentBackgroundId == 12) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background13);
		}

		if (currentBackgroundId == 13) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background14);
		}

		if (currentBackgroundId == 14) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background15);
		}

		if (currentBackgroundId == 15) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background16);
		}

		if (currentBackgroundId == 16) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background17);
		}

		if (currentBackgroundId == 17) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background18);
		}

		if (currentBackgroundId == 18) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background19);
		}

		if (currentBackgroundId == 19) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background20);
		}

		if (currentBackgroundId == 20) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background21);
		}

		if (currentBackgroundId == 21) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background22);
		}

		if (currentBackgroundId == 22) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background23);
		}

		if (currentBackgroundId == 23) {
			mainBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzle_background24);
		}

		// The piece's corner fractions become the crop origin in the decoded bitmap's pixels.
		PuzzlePoint pp = cornerList.get(itemId);
		Bitmap mask = null;

		// Each of the six item ids has its own mask, and the mask's pixel size sets the size of
		// the returned bitmap.
		if (itemId == 0) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_1);
		}

		if (itemId == 1) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_2);
		}

		if (itemId == 2) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_3);
		}

		if (itemId == 3) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_4);
		}

		if (itemId == 4) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_5);
		}

		if (itemId == 5) {
			mask = BitmapFactory.decodeResource(this.getResources(), R.drawable.puzzel_6);
		}

		// The crop starts at the mask size and is cut back so it never runs past the bitmap's
		// right or bottom edge, which createBitmap rejects. Example: on a 1000 px wide bitmap with
		// x fraction 0.5818 the origin is 581, so a 500 px wide mask gives a crop only 419 wide.
		int newWidth = mask.getWidth();
		int newHeight = mask.getHeight();

		if (((int) (pp.x * mainBitmap.getWidth()) + newWidth) > mainBitmap.getWidth()) {
			newWidth = mainBitmap.getWidth() - (int) (pp.x * mainBitmap.getWidth());
		}

		if (((int) (pp.y * mainBitmap.getHeight()) + newHeight) > mainBitmap.getHeight()) {
			newHeight = mainBitmap.getHeight() - (int) (pp.y * mainBitmap.getHeight());
		}

		Log.e("TAG",
				"PRZYCIECIE " + itemId + " X: " + pp.x + " Width:" + mainBitmap.getWidth() + " WIDTH: " + newWidth + " HEIGHT " + newHeight);
		mainBitmap = Bitmap.createBitmap(mainBitmap, (int) (pp.x * mainBitmap.getWidth()), (int) (pp.y * mainBitmap.getHeight()), newWidth, newHeight);

		// The cropped background is drawn first, then the mask with DST_IN, which keeps each
		// destination pixel only as far as the mask pixel over it is opaque, so the piece takes
		// the mask's outline. Where the crop was shortened, the uncovered area stays transparent.
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mCanvas.drawBitmap(mainBitmap, 0, 0, null);
		mCanvas.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);

		return result;
	}

	/**
	 * Fills masks and puzzelPics with six entries each, indexed by piece; onCreate calls it once,
	 * before placePuzzles reads both lists.
	 */
	private void loadMasks() {
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_1));
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_2));
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_3));
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_4));
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_5));
		masks.add(ContextCompat.getDrawable(this, R.drawable.puzzel_6));

		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_1));
		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_2));
		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_3));
		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_4));
		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_5));
		puzzelPics.add(ContextCompat.getDrawable(this, R.drawable.puzzel_pic_6));
	}

	/**
	 * Six corners in piece order, as fractions of board width and height, in three columns near 0,
	 * 0.33 and 0.58 of the width and two rows.
	 */
	private void loadCornerList() {
		cornerList.add(new PuzzlePoint(0f, 0f));
		cornerList.add(new PuzzlePoint(0.334f, 0f));
		cornerList.add(new PuzzlePoint(0.5818f, 0.002914f));
		cornerList.add(new PuzzlePoint(0.00158f, 0.50803f));
		cornerList.add(new PuzzlePoint(0.3341f, 0.3789f));
		cornerList.add(new PuzzlePoint(0.58181f, 0.3789f));
	}

	/**
	 * Each proportion is a fraction of the board. Example: piece 0 on a 790 by 534 board is 327.06
	 * by 335.35 px.
	 */
	private void loadInitialSizes() {
		initialSizeProportions.add(new PuzzleSize(0.414f, 0.628f));
		initialSizeProportions.add(new PuzzleSize(0.333f, 0.5061f));
		initialSizeProportions.add(new PuzzleSize(0.4198f, 0.5074f));
		initialSizeProportions.add(new PuzzleSize(0.4198f, 0.4921f));
		initialSizeProportions.add(new PuzzleSize(0.3349f, 0.61993f));
		initialSizeProportions.add(new PuzzleSize(0.42112f, 0.61993f));
	}

	/**
	 * Builds one balloon at the given top-left margins, with a drawable picked at random from the
	 * supplied set. Tag 99 tells onTouch to pop it instead of treating it as a piece, and its side
	 * is balloonSize of the window width.
	 */
	private ImageView getBaloon(Point position, ArrayList<Drawable> baloonItems) {
		Random ran = new Random();
		int x = ran.nextInt(baloonItems.size());

		Drawable balloonDrawable = baloonItems.get(x);
		ImageView balloonImage = new ImageView(this);
		balloonImage.setTag(99);
		balloonImage.setImageDrawable(balloonDrawable);
		balloonImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		int balloonCurrentSize = (int) (sizeWidth * balloonSize);

		RelativeLayout.LayoutParams linLayoutParam2 = new RelativeLayout.LayoutParams(balloonCurrentSize, balloonCurrentSize);
		linLayoutParam2.setMargins(position.x, position.y, 0, 0);
		balloonImage.setLayoutParams(linLayoutParam2);
		balloonImage.setOnTouchListener(this);

		return balloonImage;
	}

	/**
	 * Fills a band below the screen with balloons and flies each one up by one window height over
	 * 10.5 seconds, the same delay after which showFinishAnimation restarts the activity.
	 */
	private void createBaloons() {
		// Chooses one of three drawable sets; every balloon in this run uses that set.
		int n = new Random().nextInt(3);

		// Rows start at twice the window height, below the visible area, and continue upward while
		// y stays more than two balloon widths above the bottom edge. Example: height 768 and
		// balloon width 95 give rows from y 1536 while y is above 578.
		int currentY = (int) (sizeHeight * 2);
		int balloonWidth = (int) (sizeWidth * balloonSize);

		ArrayList<Drawable> baloonItems = new ArrayList<>();
		if (n == 0) {
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_1));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_2));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_3));
		} else if (n == 1) {
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_4));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_5));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_6));
		} else if (n == 2) {
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_8));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_9));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_10));
			baloonItems.add(ContextCompat.getDrawable(this, R.drawable.finish_item_11));
		}

		Log.e("TAG", "SIZE " + sizeHeight / balloonWidth);

		while (currentY > sizeHeight - (balloonWidth * 2)) {
			int currentX = 0;

			while (currentX + balloonWidth < sizeWidth) {
				// Math.round of a value in [0, 1) gives 0 or 1, so each slot gets a balloon about
				// half the time.
				int placeBalloon = (int) Math.round(Math.random());

				if (placeBalloon == 1) {

					Point currentPoint = new Point(currentX, currentY);
					final ImageView balloonImage = getBaloon(currentPoint, baloonItems);

					rootLayout.addView(balloonImage);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) balloonImage.getLayoutParams();
					// The start margins are captured once, so each animation frame sets an
					// absolute value from them rather than adding to the current one.
					final int leftMargin = params.leftMargin;
					final int currentTopMargin = params.topMargin;

					Animation flyAnimation = new Animation() {

						@Override
						protected void applyTransformation(float interpolatedTime, Transformation t) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) balloonImage.getLayoutParams();
							// (sizeHeight / balloonWidth) * balloonWidth equals sizeHeight in
							// float arithmetic, so over the run the balloon rises one window
							// height; a balloon starting at 1536 on a 768 px window ends at 768,
							// the bottom edge.
							int topMargin = (int) (currentTopMargin - (sizeHeight / balloonWidth) * interpolatedTime * balloonWidth);
							params.topMargin = topMargin;
							balloonImage.setLayoutParams(params);
						}
					};

					// 10500 ms matches the restart delay in showFinishAnimation; fill-after keeps
					// the last frame.
					flyAnimation.setDuration(10500);
					flyAnimation.setFillAfter(true);
					balloonImage.startAnimation(flyAnimation);

				}

				// Steps of one to two balloon widths along a row, and at least one width between
				// rows, keep balloons from overlapping, and since all rise at the same speed they
				// stay apart.
				currentX += (int) (balloonWidth + Math.random() * balloonWidth);
			}

			currentY = (int) (currentY - (balloonWidth + Math.random() * 0.5f * balloonWidth));

		}

	}

	/**
	 * Starts every part of the finish sequence at once and schedules the move to the next picture
	 * 10.5 seconds later; onTouch calls it when the last piece is placed.
	 */
	private void showFinishAnimation() {
		// finishBackground is still held at alpha 0 by the fade from createFinishBackground; this
		// fade to 0.7 replaces it and darkens the board.
		finishBackground.setVisibility(View.VISIBLE);

		AlphaAnimation animation1 = new AlphaAnimation(0f, 0.7f);
		animation1.setDuration(300);
		animation1.setFillAfter(true);
		finishBackground.startAnimation(animation1);

		createBaloons();

		Random ran = new Random();
		int x = 0;

		// Draws a sound index not in lastSongs; index 0 is taken without drawing whenever it is
		// free. The list is cleared once every index has been used, so a free index always exists
		// when songs is not empty.
		while (MainActivity.lastSongs.contains(x)) {
			x = ran.nextInt(MainActivity.songs.length);
		}

		MainActivity.lastSongs.add(x);

		if (MainActivity.lastSongs.size() == MainActivity.songs.length) {
			MainActivity.lastSongs.clear();
		}

		MediaPlayer mp = MediaPlayer.create(this, MainActivity.songs[x]);
		// Each player releases itself when its song ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();

		// Raises the background from the 5% guide level set in createFinishBackground to full
		// opacity, showing the finished picture.
		AlphaAnimation animation2 = new AlphaAnimation(0.05f, 1f);
		animation2.setDuration(200);
		animation2.setFillAfter(true);
		puzzleBackground.startAnimation(animation2);

		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A player who has already left with back or the menu button is not sent on.
				if (isFinishing()) {
					return;
				}
				// A fresh instance of this activity gets the current visible window frame, so the
				// next round lays out from the real frame rather than from the size this instance
				// was given.
				Intent intent = new Intent();
				intent.setClass(GameActivity.this, GameActivity.class);
				Log.e("TAG", "SIZE NEW " + sizeWidth + " " + currentBackgroundId);
				Rect windowRect = new Rect();

				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rootLayout);
				layout.getWindowVisibleDisplayFrame(windowRect);

				int hWindow = windowRect.bottom - windowRect.top;
				int wWindow = windowRect.right - windowRect.left;

				intent.putExtra("wWindow", wWindow);
				intent.putExtra("hWindow", hWindow);
				// (currentBackgroundId + 1) % 8 cycles through ids 0 to 7 only: 7 goes to 0, and
				// an id from 8 to 23 also lands in that range, for example 12 gives 5.
				intent.putExtra("imageId", (currentBackgroundId + 1) % 8);
				startActivity(intent);
				// finish() removes this round from the back stack, so back does not return to a
				// solved board.
				finish();
			}
		}, 10500);
	}

	private void createFinishBackground() {
		finishBackground = new View(this);
		// The overlay goes on top of everything placed so far and fades from 1 to 0 in 100 ms;
		// fill-after keeps it invisible, though still in the view tree, until showFinishAnimation
		// starts a new animation on it.
		finishBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		finishBackground.setAlpha(1);
		finishBackground.setBackgroundColor(Color.BLACK);
		rootLayout.addView(finishBackground);

		AlphaAnimation animation1 = new AlphaAnimation(1f, 0f);
		animation1.setDuration(100);
		animation1.setFillAfter(true);
		finishBackground.startAnimation(animation1);

		// The background picture is faded to 5% and held there, leaving a faint guide to where the
		// pieces go.
		AlphaAnimation animation2 = new AlphaAnimation(1f, 0.05f);
		animation2.setDuration(100);
		animation2.setFillAfter(true);
		puzzleBackground.startAnimation(animation2);
	}

	private Integer getPuzzelID(Puzzel puzzel) {
		return 0;
	}

	private Float borderDistance(View v) {
		return 0f;
	}

	/**
	 * Returns the top-left of a free slot in one of two side columns, three slots per column at
	 * top, middle and bottom. randomPositions is never cleared, so only six calls can find a free
	 * slot, and createImages makes exactly six.
	 */
	private Point getRandomPosition(int width, int height) {
		Integer marginsW = (int) (sizeWidth * marginSize);
		Point fullPoint = null;
		Integer foundNumber = 0;

		do {
			// Math.random() * 6 cast to int is 0 to 5; the loop draws again until it hits a slot
			// not yet taken.
			foundNumber = (int) (Math.random() * 6);
		} while (randomPositions.contains(foundNumber));

		randomPositions.add(foundNumber);
		Log.e("TAG", "FOUND NUMBER " + foundNumber);
		if (foundNumber == 0) {
			// The left column sits 5% of the margin width from the left edge, and the right column
			// starts 0.95 margin widths from the right edge, leaving room for a piece 0.9 margins
			// wide. Example: margin 203 gives x 10 on the left and (int)(1196 - 192.85) = 1003 on
			// the right.
			fullPoint = new Point((int) (0.05f * marginsW), 10);
		}

		if (foundNumber == 1) {
			// Centres the piece vertically; height / 2 is integer division, so a 186 px piece on a
			// 768 px window gets y 384 - 93 = 291.
			fullPoint = new Point((int) (0.05f * marginsW), (int) (sizeHeight / 2.0f - height / 2));
		}

		if (foundNumber == 2) {
			fullPoint = new Point((int) (0.05f * marginsW), (int) (sizeHeight - height - 10));
		}

		if (foundNumber == 3) {
			fullPoint = new Point((int) (sizeWidth - 0.95f * marginsW), 10);
		}

		if (foundNumber == 4) {
			fullPoint = new Point((int) (sizeWidth - 0.95f * marginsW), (int) (sizeHeight / 2.0f - height / 2));
		}

		if (foundNumber == 5) {
			fullPoint = new Point((int) (sizeWidth - 0.95f * marginsW), (int) (sizeHeight - height - 10));
		}

		return fullPoint;
	}

	private void createImages() {
		Integer marginsW = (int) (sizeWidth * marginSize);

		for (int i = 0; i < 6; i++) {
			ImageView image1 = new ImageView(this);
			// Each piece is cut from the background at mask size and shown scaled into a
			// side-column box, whose shape comes from fullSizes filled earlier by placePuzzles.
			Bitmap image = getBitmapPart(i);
			image1.setTag(i);
			image1.setImageBitmap(image);

			PuzzleSize fullSize = fullSizes.get(i);
			// The waiting box is 90% of a side margin wide and takes its shape from the piece's
			// board size. Example: margin 203 gives width (int) 182.7 = 182, and piece 0 at 327.06
			// by 335.35 gives height (int)(182 * 1.0254) = 186.
			int initWidth = (int) (marginsW * 0.9);
			float initRatio = fullSize.height / fullSize.width;
			int initHeight = (int) (initWidth * initRatio);

			Point fullPoint = getRandomPosition(initWidth, initHeight);
			// Positions and sizes are appended in piece order, so index i in initialPositions and
			// initialSizes is piece i, matching its tag.
			initialPositions.add(fullPoint);
			initialSizes.add(new PuzzleSize((float) initWidth, (float) initHeight));

			RelativeLayout.LayoutParams linLayoutParam2 = new RelativeLayout.LayoutParams(initWidth, initHeight);
			linLayoutParam2.setMargins(fullPoint.x, fullPoint.y, 0, 0);
			image1.setLayoutParams(linLayoutParam2);
			image1.setOnTouchListener(this);

			rootLayout.addView(image1);
		}
	}

	/**
	 * Straight-line pixel distance; (0,0) to (3,4) gives 5.
	 */
	public static double distance(Point a, Point b) {
		double dx = a.x - b.x;
		double dy = a.y - b.y;

		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * True only when the piece's own target is the nearest of the six targets to the drop point,
	 * however far away that is. On equal distances the lower index wins, because only a strictly
	 * smaller distance replaces the minimum.
	 */
	private Boolean isCloseToTile(int tileId, Point currentPosition) {
		double minimumDistance = 999999;
		int minimumId = -1;

		for (int i = 0; i < 6; i++) {
			Point tilePosition = fullPositions.get(i);
			double currentDistance = distance(tilePosition, currentPosition);

			if (currentDistance < minimumDistance) {
				minimumDistance = currentDistance;
				minimumId = i;
				Log.e("TAG", "DISTANCE " + minimumDistance + " ID: " + minimumId);
			}
		}

		if (minimumId != tileId) {
			return false;
		}

		return true;
	}

	/**
	 * Fits the image into the space between the two side margins and centres it there; it also
	 * fills fullSizes and fullPositions, which createImages and isCloseToTile read.
	 */
	private void placePuzzles() {
		// The board fills the space between the side margins, limited by whichever dimension runs
		// out first. Example: a 1196 by 768 window gives margins of 203 and a width of 790; 790 /
		// 768 = 1.029 is below 1.4769, so width limits and the height is (int)(790 / 1.4769) =
		// 534.
		Integer marginsW = (int) (sizeWidth * marginSize);
		Integer width = (int) sizeWidth - (marginsW * 2);
		Integer height = (int) sizeHeight - marginsH;

		Float windowRatio = (float) width / height;
		Log.e("TAG", "Win Ratio" + windowRatio + " i" + imageRatio);

		Integer imageWidth = 0;
		Integer imageHeight = 0;

		if (windowRatio < imageRatio) {
			imageWidth = width;
			imageHeight = (int) (imageWidth / imageRatio);
		} else {
			imageHeight = height;
			imageWidth = (int) (imageHeight * imageRatio);
		}

		// Leftover space is split evenly to centre the board; the example gives startPoint (203,
		// 117).
		startPoint = new Point(marginsW + (int) ((width - imageWidth) / 2.0f), px + (int) ((height - imageHeight) / 2.0f));
		Log.e("TAG", "Img size" + startPoint.y + " image H " + height);

		// The white frame and the background picture share one set of layout params, so both cover
		// exactly the board rectangle, and FIT_XY stretches the picture to it.
		ImageView imageFrame = new ImageView(this);
		Drawable backgroundDrawable = null;

		if (currentBackgroundId == 0) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background1);
		}

		if (currentBackgroundId == 1) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background2);
		}

		if (currentBackgroundId == 2) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background3);
		}

		if (currentBackgroundId == 3) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background4);
		}

		if (currentBackgroundId == 4) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background5);
		}

		if (currentBackgroundId == 5) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background6);
		}

		if (currentBackgroundId == 6) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background7);
		}

		if (currentBackgroundId == 7) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background8);
		}

		if (currentBackgroundId == 8) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background9);
		}

		if (currentBackgroundId == 9) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background10);
		}

		if (currentBackgroundId == 10) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background11);
		}

		if (currentBackgroundId == 11) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background12);
		}

		if (currentBackgroundId == 12) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background13);
		}

		if (currentBackgroundId == 13) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background14);
		}

		if (currentBackgroundId == 14) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background15);
		}

		if (currentBackgroundId == 15) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background16);
		}

		if (currentBackgroundId == 16) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background17);
		}

		if (currentBackgroundId == 17) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background18);
		}

		if (currentBackgroundId == 18) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background19);
		}

		if (currentBackgroundId == 19) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background20);
		}

		if (currentBackgroundId == 20) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background21);
		}

		if (currentBackgroundId == 21) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background22);
		}

		if (currentBackgroundId == 22) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background23);
		}

		if (currentBackgroundId == 23) {
			backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.puzzle_background24);
		}

		imageFrame.setScaleType(ScaleType.FIT_CENTER);
		imageFrame.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams	linLayoutParam = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		linLayoutParam.setMargins(startPoint.x, startPoint.y, 0, 0);

		imageFrame.setLayoutParams(linLayoutParam);
		rootLayout.addView(imageFrame);

		puzzleBackground = new ImageView(this);
		puzzleBackground.setScaleType(ScaleType.FIT_XY);
		puzzleBackground.setImageDrawable(backgroundDrawable);
		puzzleBackground.setLayoutParams(linLayoutParam);
		rootLayout.addView(puzzleBackground);

		// Target rectangles scale cornerList and initialSizeProportions by the board size.
		// Example: piece 1 on the 790 by 534 board starts at x 203 + (int)(790 * 0.334) = 203 +
		// 263 = 466.
		for (int i = 0; i < 6; i++) {
			Drawable image = masks.get(i);
			PuzzlePoint point = cornerList.get(i);
			PuzzleSize pSize = initialSizeProportions.get(i);

			Integer puzzleX = startPoint.x + (int) (imageWidth * point.x);
			Integer puzzleY = startPoint.y + (int) (imageHeight * point.y);

			ImageView image1 = new ImageView(this);
			image1.setImageDrawable(image);
			image1.setScaleType(ScaleType.FIT_XY);

			image1.setImageDrawable(puzzelPics.get(i));
			PuzzleSize fullSize = new PuzzleSize(imageWidth * pSize.width, imageHeight * pSize.height);
			// fullSizes and fullPositions are appended in piece order; both must hold six entries
			// before createImages and onTouch index them.
			fullSizes.add(fullSize);

			Point fullPoint = new Point(puzzleX, puzzleY);
			fullPositions.add(fullPoint);

			image1.setTag(i);

			RelativeLayout.LayoutParams linLayoutParam2 = new RelativeLayout.LayoutParams(Math.round(fullSize.width), Math.round(fullSize.height));
			linLayoutParam2.setMargins(fullPoint.x, fullPoint.y, 0, 0);
			image1.setLayoutParams(linLayoutParam2);
			image1.setOnTouchListener(this);
		}
	}

	/**
	 * Handles both pieces and balloons, told apart by the integer tag each view was given: 0 to 5
	 * for pieces and 99 for balloons.
	 */
	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();

		int tileId = (Integer) view.getTag();

		// A touched balloon pops: it plays a burst sound, swaps to a star and is hidden 600 ms
		// later. Returning false leaves the rest of that gesture unhandled here.
		if (tileId == 99) {
			MediaPlayer mp = MediaPlayer.create(this, R.raw.burst_sound);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mp.start();

			ImageView content = (ImageView) view;
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.final_star);
			content.setImageDrawable(drawable);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					view.clearAnimation();
					view.requestFocus();
					view.setVisibility(View.GONE);
				}
			}, 600);

			return false;
		}

		// Raised above the other pieces so it is drawn on top while dragged.
		view.bringToFront();
		// How much the piece grows from side-column size to board size; for piece 0 in the
		// example, 327.06 / 182 is about 1.797.
		float ratio = fullSizes.get(tileId).width / initialSizes.get(tileId).width;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				// The finger's offset from the view's margins is kept so the view does not jump
				// under the finger on the first move.
				RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				_xDelta = X - lParams.leftMargin;
				_yDelta = Y - lParams.topMargin;

				// Scales around the centre with fill-after, so the piece is drawn at board size
				// while its layout box keeps the small size.
				ScaleAnimation animation = new ScaleAnimation(1f, ratio, 1f, ratio, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setFillAfter(true);
				animation.setDuration(200);
				view.startAnimation(animation);
				break;
			case MotionEvent.ACTION_UP :
				// Recomputes the board rectangle as placePuzzles does; with marginsH and px both
				// 0, the result matches the startPoint set there.
				Integer marginsW = (int) (sizeWidth * marginSize);
				Integer width = (int) sizeWidth - (marginsW * 2);
				Integer height = (int) sizeHeight - (marginsH * 2);

				Float windowRatio = (float) width / height;

				Integer imageWidth = 0;
				Integer imageHeight = 0;

				if (windowRatio < imageRatio) {
					imageWidth = width;
					imageHeight = (int) (imageWidth / imageRatio);
				} else {
					imageHeight = height;
					imageWidth = (int) (imageHeight * imageRatio);
				}

				startPoint = new Point(marginsW + (int) ((width - imageWidth) / 2.0f), px + (int) ((height - imageHeight) / 2.0f));
				PuzzlePoint point = cornerList.get(tileId);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Scaling around the centre moves the drawn top-left up and left by half the
				// growth, so this is where the enlarged piece appears on screen. Example: piece 0
				// grows by 327.06 - 182 = 145.06 px, putting its drawn left edge 72 px left of its
				// margin.
				final Integer currentLeftMargin = params.leftMargin - (int) (0.5 * (ratio * initialSizes.get(tileId).width - initialSizes.get(tileId).width));
				final Integer currentTopMargin = params.topMargin - (int) (0.5 * (ratio * initialSizes.get(tileId).height - initialSizes.get(tileId).height));

				ScaleAnimation animation2 = null;
				Integer puzzleY = null;
				Integer puzzleX = null;

				// A drop nearest some other target sends the piece back to its slot and shrinks it
				// to side-column size again.
				if (!isCloseToTile(tileId, new Point(currentLeftMargin, currentTopMargin))) {
					Point initialPoint = initialPositions.get(tileId);
					puzzleX = initialPoint.x;
					puzzleY = initialPoint.y;
					animation2 = new ScaleAnimation(ratio, 1f, ratio, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setFillAfter(true);
					animation2.setDuration(200);
				} else {
					// The half-growth offset is added back so that, drawn at board scale around
					// its centre, the piece's visible corner lands on its target. Example: piece 0
					// ends with left margin 203 + 0 + 72 = 275.
					puzzleX = startPoint.x + (int) (imageWidth * point.x) + (int) (0.5 * (ratio * initialSizes.get(tileId).width - initialSizes.get(tileId).width));
					puzzleY = startPoint.y + (int) (imageHeight * point.y) + (int) (0.5 * (ratio * initialSizes.get(tileId).height - initialSizes.get(tileId).height));
					// Holds the enlarged scale, so a placed piece stays at board size.
					animation2 = new ScaleAnimation(ratio, ratio, ratio, ratio, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animation2.setFillAfter(true);
					animation2.setDuration(200);

					// Counted only on a correct drop; the listener is removed below, so the same
					// piece cannot be counted twice.
					tilesToSet--;

					if (tilesToSet == 0) {
						showFinishAnimation();
					}

					view.setOnTouchListener(null);
				}

				final Integer finalX = puzzleX;
				final Integer finalY = puzzleY;

				// Moves the layout margins linearly from the drawn corner to the chosen point over
				// 500 ms, while the scale step runs in the same set.
				Animation moveAnimation = new Animation() {

					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
						params.leftMargin = (int) (currentLeftMargin + (finalX - currentLeftMargin) * interpolatedTime);
						params.topMargin = (int) (currentTopMargin + (finalY - currentTopMargin) * interpolatedTime);
						view.setLayoutParams(params);
					}
				};

				moveAnimation.setDuration(500);
				moveAnimation.setFillAfter(true);

				AnimationSet set = new AnimationSet(this, null);
				set.setFillAfter(true);

				set.addAnimation(moveAnimation);

				if (animation2 != null) {
					set.addAnimation(animation2);
				}
				view.startAnimation(set);
				break;
			case MotionEvent.ACTION_POINTER_DOWN :
				break;
			case MotionEvent.ACTION_POINTER_UP :
				break;
			case MotionEvent.ACTION_MOVE :
				// Follows the finger by keeping the offset taken on ACTION_DOWN; the held scale
				// animation still applies around the moved box.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				layoutParams.leftMargin = X - _xDelta;
				layoutParams.topMargin = Y - _yDelta;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				view.setLayoutParams(layoutParams);
				break;
		}
		rootLayout.invalidate();

		// Returning true keeps the later moves and the release of this gesture coming to this
		// listener.
		return true;
	}

	/**
	 * Ends this round; a restart still pending from showFinishAnimation then sees isFinishing and
	 * does nothing.
	 */
	public void backToMenu(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_game);

		// All three tables must be filled before placePuzzles reads them.
		loadMasks();
		loadCornerList();
		loadInitialSizes();

		Intent mIntent = getIntent();
		// The window size comes from the launcher's extras; a missing extra gives 0, and every
		// size in the layout is derived from these two values.
		sizeWidth = mIntent.getIntExtra("wWindow", 0);
		sizeHeight = mIntent.getIntExtra("hWindow", 0);
		currentBackgroundId = mIntent.getIntExtra("imageId", 0);

		// 0 dip converts to 0 px, so neither the height nor the board's top is shifted.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,
				getResources().getDisplayMetrics());
		marginsH = 0;
		sizeHeight -= px;

		Log.e("TAG", "MARGIN " + marginsH);

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		// An empty vertical layout spanning the space between the two side margins, using the same
		// margin width as placePuzzles.
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Integer margins = (int) (sizeWidth * marginSize);

		linLayoutParam.setMargins(margins, 0, margins, 0);
		linLayout.setLayoutParams(linLayoutParam);

		rootLayout.addView(linLayout);

		// Order matters: placePuzzles fills fullSizes, fullPositions and puzzleBackground,
		// createImages reads fullSizes, and createFinishBackground fades puzzleBackground.
		placePuzzles();
		createImages();
		createFinishBackground();

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * soundService is set only between a connection callback and the next onPause or disconnect;
	 * when it is set the music restarts directly, otherwise a bind is requested and
	 * onServiceConnected starts the music.
	 */
	protected void onResume() {
		Log.d("activity", "onResume");
		if (soundService == null) {
			doBindService();
		} else {
			soundService.setStart();
		}
		super.onResume();
	}

	protected void onPause() {

		Log.d("activity", "onPause");
		// Pauses the service's player and unbinds; nulling the service makes the next onResume bind
		// again.
		if (soundService != null) {
			soundService.player.pause();
			soundService = null;
		}
		// onResume has always asked for a bind, so it is dropped whether or not its connection has
		// arrived; no late callback starts the music while paused.
		unbindService(myConnection);
		super.onPause();
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not running. The Messenger wraps myHandler so
	 * the service can send messages back, and myHandler ignores every message.
	 */
	public void doBindService() {
		Intent intent = new Intent(this, BackgroundSoundService.class);
		Messenger messenger = new Messenger(myHandler);
		intent.putExtra("MESSENGER", messenger);
		bindService(intent, myConnection, BIND_AUTO_CREATE);
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
		}
	};

	public ServiceConnection myConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Reaches the service object through its binder class and starts the music once the
			// bind completes.
			soundService = ((BackgroundSoundService.MyBinder) binder).getService();
			Log.d("ServiceConnection", "connected");

			soundService.setStart();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d("ServiceConnection", "disconnected");
			// Cleared so the next onResume binds again instead of calling a lost service.
			soundService = null;
		}
	};

}
