/*
 * Robolectric tests that drive MainActivity's game list against a local HTTP server on port 8080,
 * covering filling the list, search, favourites that persist, downloading ROMs and starting games.
 * Before each test, startApp clears the favourites singleton, builds a fresh activity and waits
 * until the server's three rows are drawn. waitFor polls a condition while giving background
 * threads real time and the main looper simulated time, because fetches and downloads report from
 * their own threads. Outcome records how a DownloadUtil call ended and can cancel a download from
 * inside the progress callback.
 */
package com.belberel.street;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Runs against the ROM server stand-in, which .ci/run starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiFragmentTest {

    /**
     * The list is fetched from this server, and ROMs are served under roms/.
     */
    private static final String SERVER = "http://localhost:8080/";

    private MainActivity activity;
    private ListView list;

    @Before
    public void startApp() throws Exception {
        // The manager is one per process; each test has a new app and preferences.
        java.lang.reflect.Field instance = FavouriteGameManager.class.getDeclaredField("sInstance");
        // The manager is cached in a static field, so clearing it makes getInstance build a new
        // one that reads this test's preferences instead of a list left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.wiki_list);
        // The server lists three entries.
        waitFor(() -> list.getChildCount() == 3);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds, each sleeping 20 ms of real time for background threads and then
        // running 100 ms of main-looper time for posted work, about 2 s of real time in all. The
        // final assert fails the test if the condition never became true.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }

    private View row(int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    private int likeLook() {
        // The resource the star drawable was made from tells btn_star_big_on from
        // btn_star_big_off.
        return shadowOf(((ImageView) row(0, R.id.wiki_like)).getDrawable()).getCreatedFromResId();
    }

    private WikiAdapter adapter() {
        return (WikiAdapter) list.getAdapter();
    }

    @Test
    public void listFillsWithTheServersEntriesAndIcons() throws Exception {
        assertEquals("Alley Racer", text(0, R.id.wiki_title));
        assertEquals("Night Market", text(2, R.id.wiki_title));
        assertEquals("Download", text(0, R.id.wiki_play));
        // Picasso sets the icon later, so the test waits for it.
        waitFor(() -> ((ImageView) row(1, R.id.wiki_icon)).getDrawable() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.image_more_game).getVisibility());
    }

    @Test
    public void searchKeepsMatchingTitlesIgnoringCase() throws Exception {
        TextView search = activity.findViewById(R.id.searchBar);
        search.setText("HARB");
        // The count is checked at once with no wait, so the search must run synchronously when the
        // text changes.
        assertEquals(1, adapter().getCount());
        assertEquals("Harbour Fighter", adapter().getWikiInfo(0).getTitle());
        // Empty text matches every title, so all three rows come back.
        search.setText("");
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void failedOrEmptyListFetchAddsNothing() throws Exception {
        Outcome outcome = new Outcome();
        // The server has no such file, so getInputStream throws and the listener gets
        // onDownloadFailed.
        DownloadUtil.get().getJsonList(SERVER + "missing.json", outcome);
        waitFor(() -> outcome.result != null);
        assertEquals("failed", outcome.result);
        adapter().addRoms("");
        assertEquals(3, adapter().getCount());
    }

    @Test
    public void probeReportsFalseWhenNothingAnswers() throws Exception {
        Boolean[] answer = new Boolean[1];
        // Nothing listens on port 1, so the connection is refused and the probe reports false. The
        // lambda stands for the Comparable, and its return value is ignored.
        Utils.isNetWorkAvailableOfGet(activity, "http://localhost:1/", value -> {
            answer[0] = value;
            return 0;
        });
        waitFor(() -> answer[0] != null);
        assertFalse(answer[0]);
    }

    @Test
    public void likeTogglesAKeptFavourite() throws Exception {
        WikiInfo wi = adapter().getWikiInfo(0);
        assertEquals(android.R.drawable.btn_star_big_off, likeLook());
        row(0, R.id.wiki_like).performClick();
        waitFor(() -> likeLook() == android.R.drawable.btn_star_big_on);
        // A new manager reads the preferences afresh, which shows that the favourite was stored
        // and not only held in memory.
        assertTrue(new FavouriteGameManager(activity).contains(wi));
        WikiInfo same = new WikiInfo();
        same.setGameName(wi.getGameName());
        same.setGameType(wi.getGameType());
        // The copy carries only the name and type, yet it is found in a HashSet, so equals and
        // hashCode agree on those two fields and ignore the unset ones.
        assertTrue(new HashSet<>(Arrays.asList(wi)).contains(same));

        row(0, R.id.wiki_like).performClick();
        waitFor(() -> likeLook() == android.R.drawable.btn_star_big_off);
        assertFalse(new FavouriteGameManager(activity).contains(wi));
    }

    @Test
    public void playingAnAbsentRomDownloadsIt() throws Exception {
        row(1, R.id.wiki_play).performClick();
        // Taken right after the click, while the download is still running, so that the test can
        // later check that the dialog was dismissed.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> "Play".equals(text(1, R.id.wiki_play)));
        assertTrue(Utils.checkRomExist(activity, "harbour_fighter.gba"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playingAPresentRomStartsTheGame() throws Exception {
        // An empty file at the path that Utils.getRomFile gives is enough for the row to count as
        // present.
        File rom = new File(activity.getExternalFilesDir(null), "DS_BLACK/ROMS/night_market.nds");
        rom.getParentFile().mkdirs();
        assertTrue(rom.createNewFile());
        row(2, R.id.wiki_play).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(rom.getPath(), intent.getData().getPath());
        // The type extra comes from the entry's game type.
        assertEquals("nds", intent.getStringExtra("type"));
    }

    @Test
    public void failedOrCancelledDownloadLeavesNoRom() throws Exception {
        assertEquals("failed", download("missing.nds", new Outcome()));
        assertFalse(Utils.checkRomExist(activity, "missing.nds"));

        Outcome cancelling = new Outcome();
        // Cancelling on the first progress report works only if the server sends a content length,
        // because onDownloading is called only when that length is above zero.
        cancelling.cancel = true;
        assertEquals("failed", download("alley_racer.nds", cancelling));
        assertFalse(Utils.checkRomExist(activity, "alley_racer.nds"));
        // The partly written file in the download directory is deleted as well.
        assertFalse(new File(activity.getExternalFilesDir(null), "DS_BLACK/downloads/alley_racer.nds").exists());
    }

    private String download(String name, Outcome outcome) throws Exception {
        // Both directories start with "/" because download appends them to the root path as plain
        // strings.
        DownloadUtil.get().download(activity, SERVER + "roms/" + name, "/DS_BLACK/downloads",
                "/DS_BLACK/ROMS", name, outcome);
        waitFor(() -> outcome.result != null);
        return outcome.result;
    }

    /**
     * Records how a fetch or download ended; with cancel set, it cancels on the first progress.
     */
    private static class Outcome implements DownloadUtil.OnDownloadListener {
        /**
         * Written on the download thread and read on the test thread.
         */
        volatile String result;
        boolean cancel;

        public void onDownloadSuccess(String body) {
            result = "success";
        }

        public void onDownloading(int progress) {
            if (cancel) {
                DownloadUtil.get().cancelDownload();
            }
        }

        public void onDownloadFailed() {
            result = "failed";
        }
    }
}
