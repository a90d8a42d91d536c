/*
 * Drives OnlineFragment through full launches of the app. It covers the first load from the
 * catalogue server and its cache under json_online, the toast on each kind of failure, later
 * starts served from the cache, swipe refresh, downloads into DatabaseHelper, sharing, and answers
 * that arrive after the screen is gone. answering puts a local HttpServer in front of the app that
 * can hold its reply on a latch or omit the length. notificationTitle reads the title of
 * notification 0, where download results appear. Each change to the catalogue, the cache or the
 * base URL comes before the launch or action it is meant to affect.
 */
package com.veltano.childrentqori.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltano.childrentqori.AppHost;
import com.veltano.childrentqori.R;
import com.veltano.childrentqori.helper.Data;
import com.veltano.childrentqori.helper.DatabaseHelper;
import com.veltano.childrentqori.helper.PreferenceHelper;
import com.veltano.childrentqori.model.Ceramah;
import com.veltano.childrentqori.view.CeramahView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class OnlineFragmentTest {

    private static final String CONNECTION_ERROR = "Terjadi kesalahan koneksi, periksa koneksi Anda";

    @Rule
    public AppHost host = new AppHost();
    /**
     * The application context, which outlives each launched activity, used for preferences, the
     * database and notifications.
     */
    private Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartListsServerLecturesAndCachesThem() throws Exception {
        Activity activity = host.launch();
        // Taken right after launch, while the list request is still open, so it is the loading
        // dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Harap tunggu, sedang meminta data ...",
                ((TextView) loading.findViewById(R.id.message)).getText().toString());
        ListView list = AppHost.list(activity, 0);
        AppHost.runUntil(() -> list.getCount() == 3);

        // The dialog is dismissed once the list is filled.
        assertFalse(loading.isShowing());
        assertEquals("Keutamaan Sabar", AppHost.title(list, 0));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Ceramah tentang birrul walidain", ((TextView) row.findViewById(R.id.txtDeskripsi)).getText().toString());
        // cache() reads the json_online preference, which holds the answer once the list is
        // filled.
        assertTrue(cache().startsWith("{\"result\":\"true\""));
        assertTrue(cache().contains("Berbakti kepada Orang Tua"));
    }

    @Test
    public void eachConnectionErrorGivesTheToast() throws Exception {
        // The server answers with result "false".
        Files.write(host.catalogue, new byte[0]);
        // The empty catalogue is in place before this launch, so its first request already fails.
        Activity activity = host.launch();
        AppHost.runUntil(() -> CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog closes on failure too, and no rows are added.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AppHost.list(activity, 0).getCount());

        // A cache that is not JSON.
        ShadowToast.reset();
        // A non-JSON value under json_online; the toast comes within launch with no runUntil, so
        // this cache is read in place of a request.
        PreferenceHelper.setStoredValue(activity, context.getString(R.string.json_online), "<html>");
        host.launch();
        assertEquals(CONNECTION_ERROR, ShadowToast.getTextOfLatestToast());

        // The server is down.
        ShadowToast.reset();
        // An empty value counts as no cache, so this launch requests again and meets the stopped
        // server.
        PreferenceHelper.setStoredValue(activity, context.getString(R.string.json_online), "");
        host.server.stop();
        activity = host.launch();
        AppHost.runUntil(() -> CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppHost.list(activity, 0).getCount());
    }

    @Test
    public void laterStartListsTheCacheWithoutRequest() throws Exception {
        ListView first = AppHost.list(host.launch(), 0);
        AppHost.runUntil(() -> first.getCount() == 3);
        // With the server stopped any request would fail, so three rows and no toast show the
        // cache was used.
        host.server.stop();

        ListView list = AppHost.list(host.launch(), 0);
        assertEquals(3, list.getCount());
        assertEquals("Adab Menuntut Ilmu", AppHost.title(list, 1));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeRefreshFollowsTheServer() throws Exception {
        ListView list = AppHost.list(host.launch(), 0);
        AppHost.runUntil(() -> list.getCount() == 3);
        // A fourth tab-separated row that reuses sabar.wav, appended after the first load so only
        // a refresh can show it.
        Files.write(host.catalogue, "4\tShalat Berjamaah\tKeutamaan shalat berjamaah\tsabar.wav\n".getBytes(),
                StandardOpenOption.APPEND);

        // The layout calls its listener when its pull animation ends, and Robolectric ends no view
        // animation, so the pull is cut short here.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // mListener is the support SwipeRefreshLayout's private listener field; this reflection
        // depends on that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Spinner on first, so isRefreshing below shows the fragment turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        AppHost.runUntil(() -> list.getCount() == 4);
        assertEquals("Shalat Berjamaah", AppHost.title(list, 3));
        // A refresh also overwrites the cached answer.
        assertTrue(cache().contains("Shalat Berjamaah"));
        assertFalse(swipe.isRefreshing());

        // The server answers with result "false": the list empties and the spinner stops.
        Files.write(host.catalogue, new byte[0]);
        // Now refresh meets a failing answer: the four rows are cleared rather than kept, and the
        // spinner still stops.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.runUntil(() -> CONNECTION_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void downloadStoresFileAndOfflineRow() throws Exception {
        // Row 3 is used for the failed download at the end.
        Files.write(host.catalogue, "4\tHilang\tTidak ada di server\thilang.wav\n".getBytes(), StandardOpenOption.APPEND);
        ListView list = AppHost.list(host.launch(), 0);
        AppHost.runUntil(() -> list.getCount() == 4);
        DatabaseHelper db = new DatabaseHelper(context);

        AppHost.longPress(list, 0, R.id.txt_download);
        // The toast comes at once, before the download has run.
        assertEquals("Memulai download, lihat pada notifiaksi...", ShadowToast.getTextOfLatestToast());
        // Results are read from the title of notification id 0.
        AppHost.runUntil(() -> "Download Complete".equals(notificationTitle()));
        List<Ceramah> stored = db.getAllData();
        assertEquals(1, stored.size());
        // Row 0 is stored under id 1 with tipe offline, and its file holds exactly the served
        // bytes.
        assertEquals("1", stored.get(0).getId());
        assertEquals("offline", stored.get(0).getTipe());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/audio/sabar.wav")),
                Files.readAllBytes(new File(stored.get(0).getFile()).toPath()));

        // Already stored: no second download.
        ShadowToast.reset();
        // Row 0 is already stored, so text_playdownload only gives the toast and the count stays
        // at one.
        AppHost.longPress(list, 0, R.id.text_playdownload);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ceramah sudah tersedia secara offline"));
        assertEquals(1, db.getCountCeramah());

        // Play & Download plays the online file while it downloads.
        AppHost.longPress(list, 1, R.id.text_playdownload);
        // The row for id 2 appears when the download ends, while the player was given the online
        // URL.
        AppHost.runUntil(() -> db.cekID("2") == 1);
        assertEquals(DataSource.toDataSource(Data.BASE_URL() + "/assets/audio/ilmu.wav"), host.player.getDataSource());

        // A file that the server lacks.
        AppHost.longPress(list, 3, R.id.txt_download);
        AppHost.runUntil(() -> "Gagal Mendownload".equals(notificationTitle()));
        // A failed download stores no row.
        assertEquals(0, db.cekID("4"));

        // An answer that gives no length is not taken as whole.
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // cancelAll clears the last failure title so the wait below sees a new one; answering also
        // repoints the base URL, so row 2's download gets birrul.wav's bytes with no declared
        // length.
        HttpServer unmeasured = answering(Files.readAllBytes(Paths.get("stubs/audio/birrul.wav")), false,
                new CountDownLatch(0));
        AppHost.longPress(list, 2, R.id.txt_download);
        AppHost.runUntil(() -> "Gagal Mendownload".equals(notificationTitle()));
        // The body arrives whole, yet the download still counts as failed and stores nothing.
        assertEquals(0, db.cekID("3"));
        unmeasured.stop(0);
    }

    @Test
    public void answersAfterTheScreenIsGoneCrashNothing() throws Exception {
        // The list's answer comes after the screen has closed.
        CountDownLatch gate = new CountDownLatch(1);
        // The list request will wait on gate, so the activity is destroyed with it still open.
        HttpServer held = answering("{}".getBytes(), true, gate);
        // Built directly, and taken through pause, stop and destroy before any answer.
        Robolectric.buildActivity(CeramahView.class).setup().pause().stop().destroy();
        gate.countDown();
        // Real time for the server thread to send once the gate opens; the idle then runs what the
        // fragment posted, and the test passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        held.stop(0);

        // A download ends after the screen has closed, and its offline row is still stored.
        System.setProperty("childrentqori.base_url", host.server.baseUrl());
        ActivityController<CeramahView> screen = Robolectric.buildActivity(CeramahView.class).setup();
        ListView list = AppHost.list(screen.get(), 0);
        AppHost.runUntil(() -> list.getCount() == 3);
        gate = new CountDownLatch(1);
        // The base URL moves to this server after the list has loaded, so only the download waits
        // on gate.
        held = answering(Files.readAllBytes(Paths.get("stubs/audio/sabar.wav")), true, gate);
        AppHost.longPress(list, 0, R.id.txt_download);
        screen.pause().stop().destroy();
        gate.countDown();
        AppHost.runUntil(() -> "Download Complete".equals(notificationTitle()));
        // The row is stored although the activity that began the download is gone.
        assertEquals(1, new DatabaseHelper(context).cekID("1"));
        held.stop(0);
    }

    @Test
    public void shareSendsText() throws Exception {
        ListView list = AppHost.list(host.launch(), 0);
        AppHost.runUntil(() -> list.getCount() == 3);

        AppHost.longPress(list, 0, R.id.txt_share);
        // Sent as ACTION_SEND itself, not wrapped in a chooser, so action and type are read
        // straight from the started intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download aplikasi"));
    }

    private String cache() {
        return PreferenceHelper.getStoredValue(context, context.getString(R.string.json_online));
    }

    /**
     * Points the app at a server that holds every answer until gate opens, then sends body, with
     * its length or else in chunks.
     */
    private static HttpServer answering(byte[] body, boolean withLength, CountDownLatch gate) throws IOException {
        // Bound to loopback on port 0, so the system picks a free port that getAddress reads back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Every request blocks its handler here until the latch reaches zero; a latch made
                // with 0 answers at once.
                gate.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // With a length of 0, HttpServer sends the body chunked with no Content-Length;
            // otherwise it declares body.length bytes.
            exchange.sendResponseHeaders(200, withLength ? body.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Overrides the address AppHost set, for the rest of the test unless set again.
        System.setProperty("childrentqori.base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    private String notificationTitle() {
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // null while notification 0 is not posted or was cancelled, which runUntil just treats as
        // not yet.
        return notification == null ? null : String.valueOf(shadowOf(notification).getContentTitle());
    }
}
