/*
 * Plays a queue of Ceramah items in a bound service and reports each change to the UI by
 * broadcast. A client binds and calls PlayerBinder.setupList() first, since next() reads the queue
 * it sets, then drives play, pause, stop and next; these share the service's player, queue,
 * current item, position and state. next() loads the item at position and advances position, and
 * the completion listener calls next() again, so the queue loops until stop(). The service stays
 * in the foreground from setupList() until stop().
 */
package com.veltano.childrentqori.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.veltano.childrentqori.R;
import com.veltano.childrentqori.model.Ceramah;
import com.veltano.childrentqori.view.CeramahView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class Service untuk menjalankan audio
 */
public class PlayerService extends Service {

    /**
     * Action of every broadcast; the receiver finds the state under CALLBACK and, once an item is
     * loaded, its title and description under SONG_TITLE and SONG_ARTIST.
     */
    public static final String NOTIFICATION = "com.veltano.childrentqori.view.ceramahview.receiver";
    public static final String CALLBACK ="CALLBACK";
    public static final String PLAY = "PLAY";
    public static final String STOP = "STOP";
    public static final String PAUSE = "PAUSE";
    public static final String QUEUE = "QUEUE";
    public static final String SONG_TITLE = "SONG_TITLE";
    public static final String SONG_ARTIST = "SONG_ARTIST";
    final String TAG = "PlayerService";
    CeramahList ceramahList;
    Ceramah ceramah;
    Context context;
    MediaPlayer playerMediaPlayer;
    int position;
    /**
     * One of PLAY, PAUSE or STOP; resent as is by update_state().
     */
    protected String state = STOP;
    private final Binder binder = new PlayerBinder();


    /**
     * Method buat ngirim notifikasi ke UI
     */
    protected void sendNotification(String callback) {
        Intent localIntent = new Intent(NOTIFICATION);
        localIntent.putExtra(CALLBACK, callback);
        // Before the first item is loaded only the state is sent.
        if (ceramah != null) {
            localIntent.putExtra(SONG_ARTIST, ceramah.getDeskripsi());
            localIntent.putExtra(SONG_TITLE, ceramah.getJudul());
        }
        sendBroadcast(localIntent);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    void setForeground(){
        Intent notificationIntent = new Intent(this, CeramahView.class);
        // Tapping the notification opens CeramahView; FLAG_UPDATE_CURRENT reuses the pending
        // intent on later calls.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setContentTitle("Qori")
                .setContentText("Qori is Playing Now")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build();

        //notification
        startForeground(1, notification);
    }

    void setBackground(){
        stopForeground(true);
    }

    /**
     * Class buat function Service
     */
    public class PlayerBinder extends Binder {

        public void setupList(Context con, ArrayList<Ceramah> ceramahs, int pos) {
            // Position and queue are set before next() runs because it reads both; for example,
            // pos 2 loads item 2 and leaves position at 3.
            position = pos;
            ceramahList = new CeramahList(ceramahs);
            context = con;
            setForeground();
            next();
        }

        /**
         * start() runs on the main thread, like every other call on the player. Nothing happens
         * until a player exists.
         */
        public void play() {
            if (playerMediaPlayer != null) {
                playerMediaPlayer.start();
                // State is set before the broadcast so the receiver and any later update_state()
                // report PLAY.
                state = PLAY;
                sendNotification(state);
            }
        }

        public void pause() {
            if (playerMediaPlayer != null) {
                playerMediaPlayer.pause();
                state = PAUSE;
                sendNotification(state);
            }
        }

        /**
         * Method ini buat menghentikan Audio
         */
        public void stop() {
            if (playerMediaPlayer != null) {
                playerMediaPlayer.stop();
                // Released and set to null, so play() and pause() do nothing until next() builds a
                // new player.
                playerMediaPlayer.release();
                playerMediaPlayer = null;
            }
            // STOP is broadcast and the foreground notification removed even when no player
            // existed.
            state = STOP;
            sendNotification(state);
            setBackground();
        }

        public void next() {
            // An empty queue stops playback instead of reading an item.
            if (ceramahList.ceramah_list.size() == 0) {
                stop();
            } else {
                // Each item gets a fresh player; the previous one is stopped and released first so
                // its audio and native resources end.
                if (playerMediaPlayer != null) {
                    playerMediaPlayer.stop();
                    playerMediaPlayer.release();
                    playerMediaPlayer = null;
                }
                playerMediaPlayer = new MediaPlayer();
                // A partial wake lock keeps the CPU running during playback with the screen off;
                // it needs the WAKE_LOCK permission.
                playerMediaPlayer.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

                // Loops the queue: with 3 items, position is 3 after the last one loads, so it
                // resets to 0 and item 0 loads.
                if (position == ceramahList.getSize()) {
                    position = 0;
                }

                //Inisialisasi objek Ceramah
                ceramah = ceramahList.getPosition(position);

                try {
                    // prepare() blocks until the source is ready, so a stream is prepared in the
                    // background and plays once ready, or gives the toast when it can't load. A type
                    // other than "online" or "offline" leaves the player unprepared, so nothing plays.
                    switch (ceramah.getTipe()) {
                        case "online":
                            playerMediaPlayer.setDataSource(Data.BASE_URL() + "/assets/audio/" + ceramah.getFile());
                            playerMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    // Once playing, an error ends the item and the next one
                                    // plays, as for an offline item.
                                    mp.setOnErrorListener(null);
                                    play();
                                }
                            });
                            playerMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    Toast.makeText(context, "File tidak DItemukan", Toast.LENGTH_SHORT).show();
                                    // Returning true marks the error as handled, so the completion
                                    // listener is not called and playback does not move on to the
                                    // next item.
                                    return true;
                                }
                            });
                            playerMediaPlayer.prepareAsync();
                            break;
                        case "offline":
                            // A missing or unreadable file raises IOException, which the catch
                            // below turns into a toast.
                            playerMediaPlayer.setDataSource(ceramah.getFile());
                            playerMediaPlayer.prepare();
                            play();
                            break;
                        default:
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "IllegalArgumentException  " + e.toString());
                    Toast.makeText(context, "Terjadi kesalahan saat pemutaran", Toast.LENGTH_SHORT).show();
                } catch (IllegalStateException e) {
                    Log.i(TAG, "IllegalStateException  " + e.toString());
                    Toast.makeText(context, "Terjadi kesalahan saat pemutaran", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Log.i(TAG, "IOException  " + e.toString());
                    Toast.makeText(context, "File tidak DItemukan", Toast.LENGTH_SHORT).show();
                }

                // Set after the try, so it applies to online and offline players alike, and also
                // when loading failed.
                playerMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // position was already advanced by the last next(), so this loads the
                        // following item.
                        if (ceramahList.ceramah_list.size() > 0) {
                            next();
                        } else {
                            playerMediaPlayer.release();
                            playerMediaPlayer = null;

                            stop();
                        }
                    }
                });

                // A stream turns PLAY in play() once prepared; nothing playing here means STOP.
                state = playerMediaPlayer.isPlaying() ? PLAY : STOP;
                // Advanced even when loading failed, so a failed item is passed over on the next
                // call.
                position++;

            }
        }

        public void update_state() {
            // Lets a newly bound UI learn the current state without changing it.
            sendNotification(state);
        }
    }

    @Override
    public void onDestroy() {
        // Frees the native player resources if the service ends without stop().
        if (playerMediaPlayer != null) {
            playerMediaPlayer.release();
        }
    }
}
