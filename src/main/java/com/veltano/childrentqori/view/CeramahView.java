/*
 * Runs the main screen: txtQuote gets Data.getDailyQuotes(), a two-page ViewPager gets TabAdapter,
 * and a player bar follows PlayerService. onCreate starts and binds the service, and
 * onServiceConnected keeps the binder in the static playerBinder and calls update_state on it. The
 * receiver, registered only between onResume and onPause, turns each NOTIFICATION broadcast into
 * the bar's texts and the shared state field. The button clicks and songSelected act through
 * playerBinder, so they depend on the connection having arrived.
 */
package com.veltano.childrentqori.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veltano.childrentqori.R;
import com.veltano.childrentqori.adapter.TabAdapter;
import com.veltano.childrentqori.helper.Data;
import com.veltano.childrentqori.helper.PlayerService;
import com.veltano.childrentqori.model.Ceramah;
import com.veltano.childrentqori.view.fragment.OnlineFragment;

import java.util.ArrayList;

/**
 * Layar utama: quote of the day, the online and offline tabs, and the player bar of PlayerService.
 */
public class CeramahView extends FragmentActivity implements OnlineFragment.OnFragmentInteractionListener {

    /**
     * Set once PlayerService is bound; songSelected hands lists to it.
     */
    static PlayerService.PlayerBinder playerBinder;
    private View layoutPlayer;
    private TextView txtTitle;
    private TextView txtArtist;
    private Button btnPlay;
    /**
     * Last state the service broadcast; it starts as STOP, so a tap on btnPlay before any
     * broadcast calls play().
     */
    private String state = PlayerService.STOP;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerBinder = (PlayerService.PlayerBinder) service;
            playerBinder.update_state();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerBinder = null;
        }
    };

    /**
     * Receiver buat notifikasi dari PlayerService
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwritten by every broadcast, with null when CALLBACK is absent; null is not PLAY,
            // so the button then reads Play.
            state = intent.getStringExtra(PlayerService.CALLBACK);
            String title = intent.getStringExtra(PlayerService.SONG_TITLE);
            // A broadcast without a title only updates the button; the bar is shown by the first
            // one that names a lecture, and nothing here hides it again.
            if (title != null) {
                layoutPlayer.setVisibility(View.VISIBLE);
                txtTitle.setText(title);
                txtArtist.setText(intent.getStringExtra(PlayerService.SONG_ARTIST));
            }
            btnPlay.setText(PlayerService.PLAY.equals(state) ? "Pause" : "Play");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceramah_view);

        ((TextView) findViewById(R.id.txtQuote)).setText(Data.getDailyQuotes());
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), 2, 0));

        layoutPlayer = findViewById(R.id.layoutPlayer);
        txtTitle = findViewById(R.id.txtTitle);
        txtArtist = findViewById(R.id.txtArtist);
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chosen from the broadcast state rather than by asking the service, so the action
                // always matches the label set in onReceive.
                if (PlayerService.PLAY.equals(state)) {
                    playerBinder.pause();
                } else {
                    playerBinder.play();
                }
            }
        });
        findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerBinder.stop();
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerBinder.next();
            }
        });

        // Started as well as bound, so playback outlives this screen.
        Intent intent = new Intent(this, PlayerService.class);
        startService(intent);
        // The connection arrives later through the main looper, so the binder is not there yet
        // when onCreate returns.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(PlayerService.NOTIFICATION));
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases only this screen's binding; onServiceDisconnected is not called for an unbind,
        // so the static playerBinder keeps its value.
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * Plays ceramahs from position on, through the bound PlayerService.
     */
    public static void songSelected(Context context, ArrayList<Ceramah> ceramahs, int position) {
        // Static so the list fragments can call it with no reference to this activity; it needs
        // playerBinder set, and position indexes ceramahs, e.g. position 1 of three rows starts at
        // the second lecture.
        playerBinder.setupList(context, ceramahs, position);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
