/*
 * Runs the app and prints its first screen rather than asserting anything; AppHost supplies the
 * served catalogue and the bound service.
 */
package com.veltano.childrentqori;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: serves the sample catalogue in stubs/, launches the app from its
 * launcher intent on Robolectric's host, lets the online list load and prints the screen.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Activity activity = host.launch();
        ListView list = AppHost.list(activity, 0);
        // Waits only for the first row; if the catalogue is empty or the server fails, runUntil
        // throws after ten seconds.
        AppHost.runUntil(() -> list.getCount() > 0);

        System.out.println("Quote: " + text(activity, R.id.txtQuote));
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Online " + (i + 1) + ": " + text(row, R.id.txtJudul) + " - " + text(row, R.id.txtDeskripsi));
        }
        System.out.println("Offline: " + AppHost.list(activity, 1).getCount() + " ceramah");
        View player = activity.findViewById(R.id.layoutPlayer);
        // The title is printed only while the bar is visible; the button's label is printed either
        // way.
        System.out.println("Player: " + (player.getVisibility() == View.VISIBLE
                ? text(player, R.id.txtTitle) : "hidden") + " [" + text(player, R.id.btnPlay) + "]");
    }

    /**
     * Two overloads because Activity and View each declare findViewById with no shared type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
