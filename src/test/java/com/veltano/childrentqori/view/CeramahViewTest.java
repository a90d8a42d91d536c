/*
 * Drives CeramahView through the AppHost rule and checks both what the screen shows and what the
 * MediaPlayer was given. Launch shows the quote, two tabs and a hidden bar. A tap or the dialog's
 * play option starts the matching audio and fills the bar. The bar's buttons pause, resume, skip
 * with wrap-around and stop, and the end of a lecture moves to the next one. awaitPlaying, used
 * after each action, runs the looper until host.player holds the expected URL and has started.
 */
package com.veltano.childrentqori.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltano.childrentqori.AppHost;
import com.veltano.childrentqori.R;
import com.veltano.childrentqori.helper.Data;
import com.veltano.childrentqori.view.fragment.OfflineFragment;
import com.veltano.childrentqori.view.fragment.OnlineFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CeramahViewTest {

    @Rule
    public AppHost host = new AppHost();

    @Test
    public void launcherOpensQuoteAndBothTabs() throws Exception {
        Activity activity = host.launch();

        assertTrue(activity instanceof CeramahView);
        assertEquals(Data.getDailyQuotes(), text(activity, R.id.txtQuote));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof OnlineFragment);
        pager.setCurrentItem(1);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof OfflineFragment);
        // GONE until a broadcast names a lecture.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPlayer).getVisibility());
    }

    @Test
    public void tappingRowOrPlayOptionPlaysIt() throws Exception {
        Activity activity = host.launch();
        ListView list = AppHost.list(activity, 0);
        // The sample catalogue has three rows, which the later checks show as sabar.wav, ilmu.wav
        // and birrul.wav in that order.
        AppHost.runUntil(() -> list.getCount() == 3);

        shadowOf(list).performItemClick(1);
        awaitPlaying("ilmu.wav");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlayer).getVisibility());
        assertEquals("Adab Menuntut Ilmu", text(activity, R.id.txtTitle));
        assertEquals("Ceramah tentang adab murid kepada guru", text(activity, R.id.txtArtist));
        // The service now reports PLAY, so the button offers Pause.
        assertEquals("Pause", text(activity, R.id.btnPlay));
        // Playing keeps the service in the foreground with a notification.
        assertNotNull(shadowOf(host.service).getLastForegroundNotification());

        // The dialog's txt_play option plays row 2, birrul.wav.
        AppHost.longPress(list, 2, R.id.txt_play);
        awaitPlaying("birrul.wav");
        assertEquals("Berbakti kepada Orang Tua", text(activity, R.id.txtTitle));

        // A lecture that takes 5 s to load leaves the screen free meanwhile, then plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 5000));
        long tapped = SystemClock.uptimeMillis();
        shadowOf(list).performItemClick(0);
        // Robolectric's clock moves only when the looper is idled for a time, so an unchanged
        // value shows the tap returned without waiting out the 5000 ms.
        assertEquals(tapped, SystemClock.uptimeMillis());
        // Advancing 5000 ms lets the preparation finish and playback start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        awaitPlaying("sabar.wav");

        // A screen made again while a lecture plays shows it at once.
        Activity again = host.launch();
        assertEquals("Keutamaan Sabar", text(again, R.id.txtTitle));
        assertEquals("Pause", text(again, R.id.btnPlay));
    }

    @Test
    public void playerBarPausesPlaysSkipsAndStops() throws Exception {
        Activity activity = host.launch();
        ListView list = AppHost.list(activity, 0);
        AppHost.runUntil(() -> list.getCount() == 3);
        shadowOf(list).performItemClick(2);
        awaitPlaying("birrul.wav");

        click(activity, R.id.btnPlay);
        // The state was PLAY, so the tap paused the player.
        assertEquals(ShadowMediaPlayer.State.PAUSED, host.player.getState());
        assertEquals("Play", text(activity, R.id.btnPlay));
        click(activity, R.id.btnPlay);
        awaitPlaying("birrul.wav");
        assertEquals("Pause", text(activity, R.id.btnPlay));

        // Next after the last lecture wraps to the first.
        click(activity, R.id.btnNext);
        // Row 2 is the last of three, so next wraps to row 0.
        awaitPlaying("sabar.wav");
        assertEquals("Keutamaan Sabar", text(activity, R.id.txtTitle));

        // At the end of a lecture the next one plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        awaitPlaying("ilmu.wav");
        assertEquals("Adab Menuntut Ilmu", text(activity, R.id.txtTitle));

        // Kept because any new player replaces host.player; END is the state of a released
        // MediaPlayer.
        ShadowMediaPlayer stopped = host.player;
        click(activity, R.id.btnStop);
        assertEquals(ShadowMediaPlayer.State.END, stopped.getState());
        assertEquals("Play", text(activity, R.id.btnPlay));
        // Stop also ends the foreground notification.
        assertNull(shadowOf(host.service).getLastForegroundNotification());
        click(activity, R.id.btnPlay);
        // Play after stop leaves the released player as it was.
        assertEquals(ShadowMediaPlayer.State.END, stopped.getState());
    }

    private void awaitPlaying(String file) {
        // The URL the player is expected to load, e.g. BASE_URL() followed by
        // /assets/audio/ilmu.wav.
        DataSource source = DataSource.toDataSource(Data.BASE_URL() + "/assets/audio/" + file);
        // Both checks matter: the newest player may already hold this source while it is still
        // preparing.
        AppHost.runUntil(() -> source.equals(host.player.getDataSource())
                && host.player.getState() == ShadowMediaPlayer.State.STARTED);
        // One more idle delivers the service's latest broadcast, so the bar's texts are current
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The idle runs what the click posted, such as the service's broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
