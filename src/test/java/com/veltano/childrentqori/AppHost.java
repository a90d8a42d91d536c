/*
 * Prepares each test in before(): a temp copy of stubs/catalogue.tsv is served with stubs/audio by
 * CatalogueServer, whose address goes into the childrentqori.base_url system property. Every
 * MediaPlayer gets a fixed media info, and bindService for PlayerService receives the binder of a
 * service built here. after() stops the server and deletes the copy. The static helpers reach the
 * pager's lists and rows, drive the long-press dialog, and idle the main looper while server and
 * worker threads finish.
 */
package com.veltano.childrentqori;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltano.childrentqori.helper.PlayerService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import stubs.CatalogueServer;

/**
 * The part of a device that Robolectric's host leaves to us, for the tests and the start: the
 * lecture server stand-in on loopback with a copy of the sample catalogue, PlayerService bound
 * as the system would bind it, a media stand-in, and CeramahView launched from the launcher
 * intent. As a rule, it serves each test from its own copy and stops afterwards.
 */
public class AppHost extends ExternalResource {

    public Path catalogue;
    public CatalogueServer server;
    /**
     * The only PlayerService of a test; every bindService for its component receives its binder,
     * so the activity and the tests see one service.
     */
    public PlayerService service;
    /** The stand-in of the MediaPlayer that PlayerService made last. */
    public ShadowMediaPlayer player;

    @Override
    protected void before() throws IOException {
        // createTempFile has already made an empty file, so without REPLACE_EXISTING the copy
        // would throw FileAlreadyExistsException.
        catalogue = Files.copy(Paths.get("stubs/catalogue.tsv"), Files.createTempFile("catalogue", ".tsv"),
                StandardCopyOption.REPLACE_EXISTING);
        server = new CatalogueServer(catalogue, Paths.get("stubs/audio"), 0);
        System.setProperty("childrentqori.base_url", server.baseUrl());

        // Every source gets 1000 ms of duration and 0 ms of preparation delay; a test may set a
        // longer delay, as CeramahViewTest does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each new MediaPlayer replaces player, so after a skip it refers to the newest one; a
        // test keeps its own reference to check an older one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(null));
    }

    @Override
    protected void after() {
        server.stop();
        catalogue.toFile().delete();
    }

    /** Starts the activity that the manifest's launcher intent names, and lets it settle. */
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Goes through the manifest's launcher entry, so a test sees the activity that a launch
        // from the home screen would open.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The list of the pager's tab at position (0 online, 1 offline). */
    public static ListView list(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // instantiateItem gives back the fragment the pager already holds for that position, so
        // the view is the one on screen.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return fragment.getView().findViewById(R.id.listview);
    }

    /** The title shown in the list's row at position. */
    public static String title(ListView list, int position) {
        // Asks the adapter for a new row instead of reading a laid-out one, so rows off screen
        // work too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtJudul)).getText().toString();
    }

    /** Long-presses the row at position and taps the option with that id in the dialog. */
    public static void longPress(ListView list, int position, int option) {
        // The view argument is null and the option is looked up in the latest dialog, so only
        // lists whose long press opens a dialog can use this.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while the network and background tasks work. */
    public static void runUntil(BooleanSupplier done) {
        // Ten seconds of wall-clock time, since the server and worker threads run in real time,
        // not on Robolectric's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
