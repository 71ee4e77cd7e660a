/*
 * Robolectric tests of the puzzle screen in a 1196 by 768 landscape window: the board's layout,
 * how dropped pieces snap, the finishing celebration, the balloons and the menu button. Each test
 * opens a GameActivity through build or start with the window size and image id as extras. It
 * idles the main looper so posted work runs, then finds the game's views by scanning the root
 * layout's children that have no id and filtering them by tag. Drags are plain down, move and up
 * events sent straight to a piece. frames() draws the window through Host so view animations
 * advance before layout params are read.
 */
package com.alrovex.puzzle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1196dp-h768dp-land")
public class GameActivityTest {
    /** Each piece's place on the board of a 1196 by 768 window: the board is 790 by 534 at (203, 117). */
    private static final int[][] PLACES = {{203, 117}, {466, 117}, {662, 118}, {204, 388}, {466, 319}, {662, 319}};
    /**
     * Tag carried by the balloons that appear once the puzzle is solved; children(game, BALLOON)
     * finds them.
     */
    private static final int BALLOON = 99;

    /**
     * Filled by the create listener with every media player made during a test, so played() can
     * tell which sounds were started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Must run before any activity is built, since it registers the service that the screens
        // bind to.
        Host.install();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static ActivityController<GameActivity> build(int imageId) {
        // The default width equals the qualifier's 1196, so the board fits the configured screen.
        return build(imageId, 1196);
    }

    static ActivityController<GameActivity> build(int imageId, int wWindow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("wWindow", wWindow).putExtra("hWindow", 768).putExtra("imageId", imageId);
        // Only built, not created; callers run setup() themselves.
        return Robolectric.buildActivity(GameActivity.class, intent);
    }

    static ActivityController<GameActivity> start(int imageId) {
        ActivityController<GameActivity> controller = build(imageId).setup();
        // Idling runs the work the activity posts during setup, such as laying out the board and
        // pieces.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    @Test
    public void boardShowsThePuzzleCentredAndSixPiecesInDistinctWaitingSlots() {
        GameActivity game = start(5).get();
        ImageView board = board(game);
        // Image id 5 is drawn from puzzle_background6.
        assertEquals(R.drawable.puzzle_background6, shadowOf(board.getDrawable()).getCreatedFromResId());
        assertEquals("203,117 790x534", frame(board));

        Set<String> slots = new HashSet<>();
        for (int tag = 0; tag < 6; tag++) {
            RelativeLayout.LayoutParams slot = params(children(game, tag).get(0));
            assertEquals(182, slot.width);
            // Two columns of waiting slots, at x 10 and x 1003.
            assertTrue(slot.leftMargin == 10 || slot.leftMargin == 1003);
            // Three rows: top at 10, centred on 384 (half of 768), or bottom ending at 758 (768
            // minus 10).
            assertTrue(slot.topMargin == 10 || slot.topMargin == 384 - slot.height / 2 || slot.topMargin == 758 - slot.height);
            slots.add(slot.leftMargin + "," + slot.topMargin);
        }
        // Six distinct coordinate strings prove that no two pieces share a slot.
        assertEquals(6, slots.size());
    }

    @Test
    public void aDroppedPieceSnapsOnlyWhenItsOwnPlaceIsTheNearest() {
        GameActivity game = start(0).get();
        View piece = children(game, 0).get(0);
        RelativeLayout.LayoutParams params = params(piece);
        int waitingX = params.leftMargin;
        int waitingY = params.topMargin;

        // Piece 0 dropped over place 5 is nearest some place other than its own, so it goes back
        // to its waiting slot; frames() lets that return animation finish.
        assertTrue(drag(piece, 5));
        frames(game);
        assertEquals(waitingX + "," + waitingY, params.leftMargin + "," + params.topMargin);

        assertTrue(drag(piece, 0));
        frames(game);
        // Its place (203, 117) plus half of its growth, since it stays scaled about its centre.
        assertEquals("275,191", params.leftMargin + "," + params.topMargin);
        // A placed piece refuses new touches, so the down event is not taken and the piece does
        // not move.
        assertFalse(drag(piece, 3));
        assertEquals("275,191", params.leftMargin + "," + params.topMargin);
    }

    @Test
    public void aWindowWiderThanThePictureFitsTheBoardToItsHeightAndPiecesSnapOnIt() {
        GameActivity game = build(0, 2400).setup().get();
        shadowOf(getMainLooper()).idle();
        // The board is fitted to the 768 height as 1134 wide, centred: (2400 - 1134) / 2 = 633.
        assertEquals("633,0 1134x768", frame(board(game)));

        View piece = children(game, 0).get(0);
        RelativeLayout.LayoutParams params = params(piece);
        // Board corner (633, 0) plus 60 on each axis, the same offset drag(piece, place) adds.
        drag(piece, 693, 60);
        frames(game);
        // Its place at the board's corner (633, 0), plus half of its growth as above.
        assertEquals("684,52", params.leftMargin + "," + params.topMargin);
    }

    @Test
    public void placingTheSixthPieceCelebratesThenOpensTheNextPuzzle() {
        // lastSongs is static and outlives a single test, so it is cleared to make the sequence of
        // sounds start fresh.
        MainActivity.lastSongs.clear();
        Set<Integer> sounds = new HashSet<>();
        // Five finishes: the first four play four different sounds, and the fifth starts anew.
        for (int round = 0; round < 5; round++) {
            GameActivity game = start(7).get();
            View overlay = null;
            // The overlay is the untagged child whose class is exactly View; the board and pieces
            // are subclasses, so they are skipped.
            for (View child : children(game, null)) {
                if (child.getClass() == View.class) {
                    overlay = child;
                }
            }
            // Before solving, the overlay's fade ends fully transparent.
            assertEquals(0f, endAlpha(overlay), 0);
            // Clearing drops the players made during setup, such as the background music, so only
            // sounds started by solving are counted.
            players.clear();

            solve(game);
            assertEquals(0.7f, endAlpha(overlay), 1e-6);
            assertFalse(children(game, BALLOON).isEmpty());
            int sound = -1;
            // Keeps the last index whose song has a started player.
            for (int x = 0; x < MainActivity.songs.length; x++) {
                if (played(MainActivity.songs[x])) {
                    sound = x;
                }
            }
            assertTrue(sound >= 0);
            // Rounds 0 to 3 must each add a new index; in round 4 the sound may repeat one already
            // heard.
            assertTrue(round == 4 || sounds.add(sound));

            assertFalse(game.isFinishing());
            // 10.5 seconds of looper time lets the delayed start of the next puzzle run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10_500));
            assertTrue(game.isFinishing());
            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
            // The puzzle after image 7 carries image id 0.
            assertEquals(0, next.getIntExtra("imageId", -1));
        }
    }

    @Test
    public void aTouchedBalloonBurstsIntoAStarThenGoes() {
        GameActivity game = start(0).get();
        solve(game);
        ImageView balloon = (ImageView) children(game, BALLOON).get(0);

        // Coordinates are local to the balloon, so (0, 0) is its own corner.
        touch(balloon, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(R.drawable.final_star, shadowOf(balloon.getDrawable()).getCreatedFromResId());
        assertTrue(played(R.raw.burst_sound));
        assertEquals(View.VISIBLE, balloon.getVisibility());
        // The star stays visible until 600 ms have passed, then the balloon is gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, balloon.getVisibility());
    }

    @Test
    public void theMenuButtonCoversNoWaitingPieceAndClosesTheGame() {
        GameActivity game = start(0).get();
        View button = game.findViewById(R.id.backButton);
        // The button's laid-out bounds; Rect.intersects counts only overlap, so a piece that
        // merely shares an edge passes.
        Rect covered = new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
        for (int tag = 0; tag < 6; tag++) {
            View piece = children(game, tag).get(0);
            assertFalse(Rect.intersects(covered, new Rect(piece.getLeft(), piece.getTop(), piece.getRight(), piece.getBottom())));
        }

        // performClick returns true only when a click listener is set.
        assertTrue(button.performClick());
        assertTrue(game.isFinishing());
    }

    private static ImageView board(GameActivity game) {
        // Returns the last untagged ImageView with a drawable, or null if there is none; the
        // plain-View overlay never matches.
        ImageView board = null;
        for (View child : children(game, null)) {
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                board = (ImageView) child;
            }
        }
        return board;
    }

    private static String frame(View view) {
        // Reads the layout params' margins and size, not the laid-out position, e.g. "203,117
        // 790x534".
        RelativeLayout.LayoutParams frame = params(view);
        return frame.leftMargin + "," + frame.topMargin + " " + frame.width + "x" + frame.height;
    }

    /** The game's own views in its root layout that carry the given tag. */
    private static List<View> children(GameActivity game, Integer tag) {
        ViewGroup root = (ViewGroup) game.findViewById(R.id.rootLayout);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Children with an id, such as the back button, are excluded; a null tag matches only
            // untagged views, any other tag matches by equals.
            if (child.getId() == View.NO_ID && (tag == null ? child.getTag() == null : tag.equals(child.getTag()))) {
                found.add(child);
            }
        }
        return found;
    }

    private static RelativeLayout.LayoutParams params(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    private static boolean touch(View view, int action, int x, int y) {
        // Down time 0, event time now and meta state 0; the view treats x and y as its own
        // coordinates.
        return view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Drags a piece by its corner until, lifted, it lies over the place of piece {@code place}: a
     * lifted piece grows about its centre by 40 to 75 pixels a side. Returns whether it was taken.
     */
    private static boolean drag(View piece, int place) {
        // For place 0 the target is (263, 177).
        return drag(piece, PLACES[place][0] + 60, PLACES[place][1] + 60);
    }

    /** Drags a piece by its corner to (x, y) and lifts it there. Returns whether it was taken. */
    private static boolean drag(View piece, int x, int y) {
        // The result of the down event alone is returned, since a placed piece refuses it; the
        // results of the move and up are ignored.
        boolean taken = touch(piece, MotionEvent.ACTION_DOWN, params(piece).leftMargin, params(piece).topMargin);
        touch(piece, MotionEvent.ACTION_MOVE, x, y);
        touch(piece, MotionEvent.ACTION_UP, x, y);
        return taken;
    }

    private static void solve(GameActivity game) {
        for (int tag = 0; tag < 6; tag++) {
            // Drops each piece on its own place, asserting that each is taken, which completes the
            // puzzle.
            assertTrue(drag(children(game, tag).get(0), tag));
        }
    }

    /** Draws the screen until the drop animations have ended. */
    private static void frames(GameActivity game) {
        Host.draw(game);
        // The first draw starts the animations at the current clock; after 600 ms the second draw
        // runs them past their end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Host.draw(game);
    }

    private static float endAlpha(View view) {
        Animation animation = view.getAnimation();
        Transformation end = new Transformation();
        // Setting the start to 0 and asking for the transformation at its duration yields the
        // final alpha without waiting.
        animation.setStartTime(0);
        animation.getTransformation(animation.getDuration(), end);
        return end.getAlpha();
    }

    private boolean played(int rawId) {
        // A resource URI built from the package and raw id, to match each player's data source.
        DataSource sound = DataSource.toDataSource("android.resource://com.alrovex.puzzle/" + rawId);
        for (ShadowMediaPlayer player : players) {
            // A player counts only if it both holds that source and is in the STARTED state.
            if (sound.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }
}
