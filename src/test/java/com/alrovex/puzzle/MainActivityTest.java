/*
 * Robolectric tests of the menu screen in the same 1196 by 768 landscape window. They check that
 * the screen is full screen and starts the music service, that it shows 21 icons, and that tapping
 * an icon opens a puzzle carrying the window size. They also check the options menu and that music
 * follows each screen's resume and pause through its binding. setUp installs Host's service, so
 * bindService reaches a real BackgroundSoundService, then shows the menu and idles the looper so
 * the binding connects. The service field is the instance the screens bind to, so its player shows
 * whether music is playing.
 */
package com.alrovex.puzzle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1196dp-h768dp-land")
public class MainActivityTest {
    /**
     * The same instance that bindService connects to, so its player's state tells whether music is
     * playing.
     */
    private BackgroundSoundService service;
    /**
     * Kept so a test can pause the menu that setUp showed.
     */
    private ActivityController<MainActivity> menu;
    private MainActivity activity;

    @Before
    public void setUp() {
        service = Host.install();
        menu = Robolectric.buildActivity(MainActivity.class).setup();
        activity = menu.get();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuIsFullScreenStartsTheMusicAndShowsTwentyOneIcons() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The shadow records the service intent that the menu started.
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        assertEquals(21, grid.getAdapter().getCount());
        for (int p = 0; p < 21; p++) {
            ImageView icon = (ImageView) grid.getAdapter().getView(p, null, grid);
            // Position p shows drawable item_(p+1), e.g. position 0 shows item_1.
            int expected = activity.getResources().getIdentifier("item_" + (p + 1), "drawable", activity.getPackageName());
            assertEquals("position " + p, expected, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void eachScreenPlaysTheMusicWhileResumedAndPausesItWhenPaused() {
        // A fresh menu and a game for image 0, neither set up yet.
        ActivityController<?>[] screens = {Robolectric.buildActivity(MainActivity.class), GameActivityTest.build(0)};
        ShadowApplication app = shadowOf(activity.getApplication());
        // The menu that setUp shows steps aside, so that each screen's own binding starts the music.
        menu.pause();
        for (ActivityController<?> screen : screens) {
            Activity shown = screen.setup().get();
            shadowOf(getMainLooper()).idle();
            // After setup and idling, the screen's binding has connected and the music plays.
            assertTrue(service.player.isPlaying());

            screen.pause();
            shadowOf(getMainLooper()).idle();
            assertFalse(service.player.isPlaying());
            Object connection = shown instanceof MainActivity
                    ? ((MainActivity) shown).myConnection : ((GameActivity) shown).myConnection;
            // Pausing unbinds: the shadow lists the screen's connection as unbound and no longer
            // as bound.
            assertTrue(app.getUnboundServiceConnections().contains(connection));
            assertFalse(app.getBoundServiceConnections().contains(connection));

            // Resuming binds the same connection again and the music restarts.
            screen.resume();
            shadowOf(getMainLooper()).idle();
            assertTrue(app.getBoundServiceConnections().contains(connection));
            assertTrue(service.player.isPlaying());
            // Paused again so the next screen's own binding must start the music.
            screen.pause();
        }

        // When the system destroys the service, its player goes with it.
        service.onDestroy();
        // The shadow player ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.player).getState());
    }

    @Test
    public void tappingAnIconOpensItsPuzzleWithTheWindowSize() {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        View icon = grid.getChildAt(3);
        // Item click at position 3 is what the grid's listener receives.
        assertTrue(grid.performItemClick(icon, 3, grid.getItemIdAtPosition(3)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("imageId", -1));
        // The width and height extras equal the configured 1196 by 768 window.
        assertEquals(1196, started.getIntExtra("wWindow", -1));
        assertEquals(768, started.getIntExtra("hWindow", -1));
    }

    @Test
    public void eachScreensOptionsHoldSettingsWhichIsConsumed() {
        Activity[] screens = {activity, GameActivityTest.start(0).get()};
        for (Activity screen : screens) {
            Menu menu = new RoboMenu(screen);
            // true means the menu is to be shown.
            assertTrue(screen.onCreateOptionsMenu(menu));
            MenuItem settings = menu.findItem(R.id.action_settings);
            assertEquals("Settings", settings.getTitle().toString());
            // true means the selection is consumed.
            assertTrue(screen.onOptionsItemSelected(settings));
        }
    }
}
