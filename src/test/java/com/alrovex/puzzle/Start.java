package com.alrovex.puzzle;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game under Robolectric, the Android host here: the menu, a tap on its first icon,
 * and the puzzle that the tap opens, each screen written as a PNG to target/screens.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1196dp-h768dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        BackgroundSoundService music = Host.install();
        System.out.println("start: music service created and bound for the activities");

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("start: menu shown (" + save(menu, "menu") + "), music playing: " + music.player.isPlaying());

        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent tap = shadowOf(menu).getNextStartedActivity();
        System.out.println("start: tapped icon 1, opening puzzle " + tap.getIntExtra("imageId", -1));

        GameActivity game = Robolectric.buildActivity(GameActivity.class, tap).setup().get();
        Host.draw(game);
        // Lets the board's fades run to their ends before the picture is taken.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("start: board shown, six pieces waiting: " + save(game, "game"));
    }

    private static File save(Activity activity, String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Host.draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
