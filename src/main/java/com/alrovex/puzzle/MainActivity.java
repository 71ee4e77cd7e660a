/*
 * Shows a grid of puzzle images and opens GameActivity for the tapped one, passing the visible
 * window size and the tapped position as extras. It also keeps background music running through
 * BackgroundSoundService. The service is started once, bound in onResume, and in onPause the
 * player is paused and the service unbound. The soundService field is the shared state between
 * these steps: it is non-null only from a connection callback until the next pause.
 */
package com.alrovex.puzzle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {

    public static int lastSong = -1;
    public static int []songs = {R.raw.audio_1,R.raw.audio_2,R.raw.audio_3,R.raw.audio_4};
    public static ArrayList<Integer> lastSongs = new ArrayList<>();

    @InjectView(R.id.gridview)
    GridView gridview;

    private MenuAdapter mAdapter;
    private BackgroundSoundService soundService;
    /**
     * Wrapped in a Messenger by doBindService and sent as an extra in the bind intent;
     * handleMessage does nothing with what it receives.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    public ServiceConnection myConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast holds because the service's onBind returns its MyBinder, and it works only
            // while the service runs in the same process.
            soundService = ((BackgroundSoundService.MyBinder) binder).getService();
            Log.d("ServiceConnection", "connected");
            // Starts the music as soon as the bind completes, so the first resume and each resume
            // after a pause start playback here.
            soundService.setStart();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("ServiceConnection", "disconnected");
            soundService = null;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the first layout is already drawn fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent svc = new Intent(this, BackgroundSoundService.class);
        // Starting the service as well as binding to it keeps it alive when onPause unbinds.
        // Without this, the last unbind would destroy it and release the player.
        startService(svc);

        setContentView(R.layout.activity_main);
        // Must follow setContentView, because the injector looks up gridview in the inflated
        // layout.
        ButterKnife.inject(this);
        ArrayList<Integer> items = new ArrayList<>();
        items.add(1);
        mAdapter = new MenuAdapter(this,items);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent i = new Intent();
                i.setClass(MainActivity.this, GameActivity.class);

                Rect windowRect = new Rect();
                FrameLayout layout = (FrameLayout)findViewById(R.id.mainLayout);
                // Fills windowRect with the area of the window that is visible. For example, a
                // rect of (0, 48, 1080, 1920) gives wWindow 1080 and hWindow 1872.
                layout.getWindowVisibleDisplayFrame(windowRect);

                int hWindow = windowRect.bottom - windowRect.top;
                int wWindow = windowRect.right - windowRect.left;

                i.putExtra("wWindow",wWindow);
                i.putExtra("hWindow",hWindow);
                // The position runs from 0 to 20, the same index MenuAdapter uses to pick the icon
                // drawn in that cell.
                i.putExtra("imageId",position);

                Log.e("TAG","W1: "+wWindow + " H: "+hWindow);
                startActivity(i);
            }
        });


        gridview.setAdapter(mAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        Log.d("activity", "onResume");
        // The service is null before the first connection and after every onPause, so each resume
        // rebinds.
        if (soundService == null) {
            doBindService();
        } else {
            soundService.setStart();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("activity", "onPause");
        if (soundService != null) {
            // Pausing rather than stopping keeps the player prepared, so a later setStart resumes
            // from the same spot without preparing it again.
            soundService.player.pause();
            soundService = null;
        }
        // onResume has always asked for a bind, so it is dropped whether or not its connection has
        // arrived; no late callback starts the music while paused.
        unbindService(myConnection);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void doBindService() {
        Intent intent = new Intent(this,
                BackgroundSoundService.class);
        Messenger messenger = new Messenger(myHandler);
        intent.putExtra("MESSENGER", messenger);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later,
        // through onServiceConnected, and not within this call.
        bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
    }

}
