/*
 * Downloads rows 0 and 2 of the online list through the long-press dialog, then checks that the
 * offline tab lists them in that order. A tapped row plays from its local file, and a long press
 * removes the first row from both the list and DatabaseHelper.
 */
package com.veltano.childrentqori.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.veltano.childrentqori.AppHost;
import com.veltano.childrentqori.R;
import com.veltano.childrentqori.helper.DatabaseHelper;
import com.veltano.childrentqori.model.Ceramah;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineFragmentTest {

    @Rule
    public AppHost host = new AppHost();

    @Test
    public void downloadedLecturesPlayFromDeviceAndLongPressRemoves() throws Exception {
        Activity activity = host.launch();
        ListView online = AppHost.list(activity, 0);
        AppHost.runUntil(() -> online.getCount() == 3);
        DatabaseHelper db = new DatabaseHelper(activity);
        AppHost.longPress(online, 0, R.id.txt_download);
        // The download is not done when longPress returns, so the test waits on the stored count.
        AppHost.runUntil(() -> db.getCountCeramah() == 1);
        AppHost.longPress(online, 2, R.id.txt_download);
        AppHost.runUntil(() -> db.getCountCeramah() == 2);

        // The offline tab was made before the downloads, and reads them when shown.
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        ListView offline = AppHost.list(activity, 1);
        assertEquals(2, offline.getCount());
        assertEquals("Keutamaan Sabar", AppHost.title(offline, 0));
        assertEquals("Berbakti kepada Orang Tua", AppHost.title(offline, 1));

        shadowOf(offline).performItemClick(1);
        // The second stored lecture's path must exist as a file and is the source the player must
        // get.
        String path = db.getAllData().get(1).getFile();
        assertTrue(new File(path).isFile());
        AppHost.runUntil(() -> DataSource.toDataSource(path).equals(host.player.getDataSource())
                && host.player.getState() == ShadowMediaPlayer.State.STARTED);

        // The offline long press deletes with no dialog, so the listener is called directly rather
        // than through AppHost.longPress.
        offline.getOnItemLongClickListener().onItemLongClick(offline, null, 0, 0);
        assertEquals(1, offline.getCount());
        assertEquals("Berbakti kepada Orang Tua", AppHost.title(offline, 0));
        List<Ceramah> stored = db.getAllData();
        assertEquals(1, stored.size());
        // Only id 3 remains, so the delete took the row at position 0, id 1, and nothing else.
        assertEquals("3", stored.get(0).getId());
    }
}
