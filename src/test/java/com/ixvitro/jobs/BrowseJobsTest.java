/*
 * Robolectric tests of browsing the ring catalogue: home tabs, themes, charts, the featured
 * banner, categories, campaign targets, playing a preview, searching and applauding a work. Most
 * tests start the app through main(). Each activity start is followed by pulling the recorded
 * intent and building the target activity. Waits poll with waitFor or waitForText while the main
 * looper is idled. setUp starts the ring service and clears a static banner field, and tearDown
 * finishes the last main screen and drains the serial AsyncTask queue.
 */
package com.ixvitro.jobs;

import static com.ixvitro.activities.AppStartTest.findText;
import static com.ixvitro.activities.AppStartTest.startApp;
import static com.ixvitro.activities.AppStartTest.texts;
import static com.ixvitro.activities.AppStartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.Ring;
import com.torvira.media.PlayerEngine;
import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.RingDetailActivity;
import com.ixvitro.activities.SearchRingActivity;
import com.ixvitro.activities.WebSearchActivity;
import com.ixvitro.fragment.MainRingFragment;
import com.ixvitro.fragment.RingFragment;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.RecommendView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.views.listviews.ThemeListView;
import com.ixvitro.xuanling.R;

import com.ixvitro.stub.ringservice.RingService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs B.10-B.20: browsing, searching and previewing rings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BrowseJobsTest {

    @Before
    public void setUp() throws Exception {
        RingService.start();
        // The featured list keeps its banner in a static that only its onDestroy clears.
        Field banner = RingFragment.class.getDeclaredField("mRecommendLayout");
        banner.setAccessible(true);
        // The field is static, so null is passed as the instance. Without this, a banner view left
        // from an earlier test's screen would still be in place when this test builds its featured
        // list.
        banner.set(null, null);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Polls like waitForText, for about ten seconds at most, but for any condition. check runs on
     * the test thread after the main looper is idled, and an exception from it ends the wait.
     */
    static boolean waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Returns the first view of the given type in depth-first order, the root included; visibility
     * is not considered.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Set by main() so tearDown can finish that screen; stays null in tests that build their own
     * activities.
     */
    private MainActivity mMain;

    /** Robolectric never destroys an earlier test's screens: finish them, stopping their banner's turning. */
    @After
    public void tearDown() throws Exception {
        if (mMain != null) {
            mMain.finish();
        }
        AppStartTest.waitForTasks();
    }

    MainActivity main() throws Exception {
        // Waiting for the catalogue's row text means every test begins with the ring tab loaded.
        MainActivity main = mMain = startApp(null);
        assertTrue(waitForText(root(main), "星空下"));
        return main;
    }

    static RingDetailActivity detail(Activity from, String ring) throws Exception {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts. A null here, meaning nothing was started, fails on the next line.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(RingDetailActivity.class.getName(), next.getComponent().getClassName());
        RingDetailActivity detail = Robolectric.buildActivity(RingDetailActivity.class, next).setup().get();
        assertTrue(waitForText(root(detail), ring));
        return detail;
    }

    static void tapRow(ListView list, int index) {
        // getChildAt counts only the rows laid out on screen, so index equals the adapter position
        // only while the list is unscrolled. The position is also passed as the row id.
        list.performItemClick(list.getChildAt(index), index, index);
        // Idling lets the click's posted work run before the caller inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catalogueHomeShowsItsTabsButTheCategoryTabAndOpensOnTheCharts() throws Exception {
        MainActivity main = main();
        assertTrue(texts(root(main)).containsAll(Arrays.asList("专题", "排行", "推荐", "更多分类")));
        assertFalse(texts(root(main)).contains("分类"));
    }

    private static int tabs(FragmentActivity host) {
        // Counts the pages of the pager inside the fragment attached to the activity's content
        // area.
        Fragment ring = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((ViewPager) ring.getView().findViewById(R.id.pager)).getAdapter().getCount();
    }

    @Test
    public void theRingTabKeepsItsTabsWhenMadeAgain() throws Exception {
        IndexContent content = new IndexContent();
        // Six entries with the same id: one each of types 1, 2 and 4 and three of type 3. The
        // fragment must turn them into five pages.
        for (int type : new int[] { 1, 2, 3, 3, 3, 4 }) {
            IndexContent.IndexContentInfo info = new IndexContent.IndexContentInfo();
            info.type = type;
            info.id = "1124";
            // The names run from tab0 to tab5, taken from the list's growing size.
            info.name = "tab" + content.indexInfoList.size();
            content.indexInfoList.add(info);
        }
        Bundle args = new Bundle();
        args.putSerializable("info", content);
        MainRingFragment ring = new MainRingFragment();
        ring.setArguments(args);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = host.get().getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, ring).commit();
        fragments.executePendingTransactions();
        assertEquals(5, tabs(host.get()));
        // Detach and attach tear down and rebuild the fragment's view on the same instance, and
        // the page count must not change.
        fragments.beginTransaction().detach(ring).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(ring).commit();
        fragments.executePendingTransactions();
        assertEquals(5, tabs(host.get()));
        // recreate destroys the activity and builds a new one, so the fragment is restored from
        // saved state with its arguments.
        host.recreate();
        assertEquals(5, tabs(host.get()));
        // a ring tab shown while the index content failed to load
        ActivityController<FragmentActivity> empty = Robolectric.buildActivity(FragmentActivity.class).setup();
        empty.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainRingFragment()).commit();
        empty.get().getSupportFragmentManager().executePendingTransactions();
        empty.recreate();
        // Without arguments, the restored fragment must still create a view rather than fail.
        assertNotNull(empty.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView());
        // These hosts are destroyed here because tearDown only finishes mMain.
        host.destroy();
        empty.destroy();
    }

    @Test
    public void aThemeOpensItsRings() throws Exception {
        MainActivity main = main();
        // The tab is found by its label and clicked directly; the theme list then loads
        // asynchronously.
        findText(root(main), "专题").performClick();
        assertTrue(waitForText(root(main), "清新专题"));
        ThemeListView themes = find(root(main), ThemeListView.class);
        // Tapping the first theme must start RingDetailActivity showing one of its rings.
        tapRow(themes, 0);
        detail(main, "春天的风");
    }

    @Test
    public void anotherChartShowsItsRings() throws Exception {
        MainActivity main = main();
        View chart = main.findViewById(R.id.top_content_list);
        // The row text is absent at first, so its later appearance shows that the second chart
        // entry loaded new content.
        assertFalse(texts(chart).contains("电话来了"));
        ((ViewGroup) main.findViewById(R.id.top_list)).getChildAt(1).performClick();
        assertTrue(waitForText(chart, "电话来了"));
    }

    @Test
    public void featuredListShowsItsRingsUnderTheBanner() throws Exception {
        MainActivity main = main();
        findText(root(main), "推荐").performClick();
        assertTrue(waitForText(root(main), "电话来了"));
        RecommendView banner = find(root(main), RecommendView.class);
        // The banner gains its two image children asynchronously, so its child count is polled.
        assertTrue(waitFor(() -> banner.getChildCount() == 2));
        banner.scrollToScreen(1);
        // After scrolling to the second screen, that screen's image must have a drawable.
        assertNotNull(((ImageView) banner.getChildAt(1)).getDrawable());
    }

    @Test
    public void aBannerItemOpensItsRingList() throws Exception {
        MainActivity main = main();
        findText(root(main), "推荐").performClick();
        assertTrue(waitForText(root(main), "电话来了"));
        RecommendView banner = find(root(main), RecommendView.class);
        assertTrue(waitFor(() -> banner.getChildCount() == 2));
        // Clicking the first banner item must open the detail screen with the boolean extra
        // "action" set.
        banner.getChildAt(0).performClick();
        assertTrue(detail(main, "春天的风").getIntent().getBooleanExtra("action", false));
    }

    @Test
    public void aCategoryFromTheMorePanelOpensItsRings() throws Exception {
        MainActivity main = main();
        // The more panel opens in place, and its category label then starts the detail screen.
        main.findViewById(R.id.more_sort_layout).performClick();
        assertTrue(waitForText(root(main), "搞笑"));
        findText(root(main), "搞笑").performClick();
        detail(main, "快乐出发");
    }

    @Test
    public void aCampaignTargetOpensTheRingsOfItsCategory() throws Exception {
        MainActivity main = main();
        ActivityInfo target = new ActivityInfo();
        target.contype = 3;
        target.content = "1|402||搞笑";
        // ActivitiesOnclick is an inner class of MainActivity, so it is created on main. It is
        // driven with a null view, so this path must not read the view.
        main.new ActivitiesOnclick(target).onClick(null);
        // The start goes through startActivityForResult, so it is taken from the for-result queue
        // together with its request code.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4369, next.requestCode);
        RingDetailActivity detail = Robolectric.buildActivity(RingDetailActivity.class, next.intent).setup().get();
        assertTrue(waitForText(root(detail), "快乐出发"));
        // The category name carried in the target's content must show on the detail screen.
        assertTrue(texts(root(detail)).contains("搞笑"));
    }

    static RingDetailActivity category(String pid, String name) {
        // Builds the detail screen straight from a PartInfo extra named "info", without going
        // through the main screen.
        Intent intent = new Intent().putExtra("info", new Part.PartInfo(pid, "", name, 3));
        return Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
    }

    @Test
    public void tappingARowPlaysItsRingAndShowsItsOperations() throws Exception {
        // Every data source reports 12000 ms, so ShadowMediaPlayer accepts whatever URL the app
        // sets and can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        RingDetailActivity detail = category("402", "搞笑");
        assertTrue(waitForText(root(detail), "电话来了"));
        RingListView list = find(root(detail), RingListView.class);
        tapRow(list, 0);
        // Playback starts asynchronously, and the tapped first row's ring id then becomes the play
        // id.
        assertTrue(waitFor(() -> PlayRingManager.isPlaying()));
        assertEquals("1006", PlayRingManager.getPlayId());
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped row must show its operations layout.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.set_crbt_layout).getVisibility());
    }

    @Test
    public void aPreviewAfterAFailedContinueOrOfAnUnfinishedDownloadOpensItsOwnRing() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        RingDetailActivity detail = category("402", "搞笑");
        assertTrue(waitForText(root(detail), "电话来了"));
        tapRow(find(root(detail), RingListView.class), 0);
        assertTrue(waitFor(() -> PlayRingManager.isPlaying()));
        Ring.RingInfo unplayable = new Ring.RingInfo();
        unplayable.setPlayurl("");
        // Playing an entry with an empty URL and then asking to continue sets up the failed state
        // that the next play starts from.
        PlayRingManager.play(detail, unplayable, false);
        PlayRingManager.play(detail, true, false);
        Ring.RingInfo ring = new Ring.RingInfo();
        ring.setTrackid("1007");
        // The play URL points at an unfinished-download file in the music folder: the ring's id,
        // the MP3 suffix and ".tmpmusic".
        ring.setPlayurl(new File(Constant.Path.DEFAULT_DATA_MUSICPATH, "1007" + Constant.MP3_SUFFIX + ".tmpmusic").getPath());
        PlayRingManager.play(ring);
        Field field = PlayRingManager.class.getDeclaredField("mPlayerEngine");
        field.setAccessible(true);
        // The engine is a private static of PlayRingManager, read by reflection to see which track
        // it actually loaded.
        PlayerEngine engine = (PlayerEngine) field.get(null);
        // Passes only once the engine plays this ring object's current URL. Because that URL must
        // no longer end in .tmpmusic, play() must have replaced the ring's URL before opening it.
        assertTrue(waitFor(() -> PlayRingManager.isPlaying() && ring.getPlayurl() != null
                && ring.getPlayurl().equals(engine.getPlaylist().getTrack(0).getTrack().getPlayurl())));
        assertFalse(ring.getPlayurl().endsWith(".tmpmusic"));
    }

    @Test
    public void searchingAKeywordListsMatchingRings() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.search_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The search entry starts SearchRingActivity, which is built from the recorded intent.
        SearchRingActivity search = Robolectric.buildActivity(SearchRingActivity.class, next).setup().get();
        // Before any search, the screen's hot list already shows a known row.
        assertTrue(waitForText(root(search), "电话来了"));
        ((EditText) search.findViewById(R.id.search_edit)).setText("周远");
        // Typing alone starts nothing; the search button sends the query.
        search.findViewById(R.id.search).performClick();
        assertTrue(waitForText(search.findViewById(R.id.result_list), "雨后彩虹"));
        // Once results exist, the hot tabs and the web-search offer are hidden.
        assertEquals(View.GONE, search.findViewById(R.id.hot_tab_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.web_search).getVisibility());
    }

    @Test
    public void aSearchWithoutMatchesOffersTheWebSearch() throws Exception {
        SearchRingActivity search = Robolectric.buildActivity(SearchRingActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("无此歌曲");
        search.findViewById(R.id.search).performClick();
        View web = search.findViewById(R.id.web_search);
        // The web-search offer appears only after the search comes back empty, hence the poll.
        assertTrue(waitFor(() -> web.getVisibility() == View.VISIBLE));
        web.performClick();
        // The typed keyword is passed to the next screen in the "string" extra.
        assertEquals("无此歌曲", shadowOf(search).getNextStartedActivity().getStringExtra("string"));
    }

    @Test
    public void aFreeRingsCutEntrySearchesTheWebForItsTrack() throws Exception {
        RingDetailActivity detail = category("202", "经典老歌");
        assertTrue(waitForText(root(detail), "小城故事多"));
        RingListView list = find(root(detail), RingListView.class);
        tapRow(list, 0);
        // The tap expands the row's operations, which include the cut entry clicked here.
        list.getChildAt(0).findViewById(R.id.cut_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("小城故事多", next.getStringExtra("string"));
        WebSearchActivity web = Robolectric.buildActivity(WebSearchActivity.class, next).setup().get();
        WebView view = find(root(web), WebView.class);
        // The WebView must load the search page's query URL, with the track name encoded by
        // Uri.encode.
        assertEquals("https://m.baidu.com/s?word=" + Uri.encode("小城故事多"), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void praisingALinesShowWorkCountsUp() throws Exception {
        // No screen lists lines-show works (task 11 has no caller): its rows are put in a ring list here.
        RingDetailActivity detail = category("402", "搞笑");
        // A one-slot array lets the anonymous listener hand its result to the test thread.
        final LinesShow[] shows = new LinesShow[1];
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.LINES_SHOW_LIST, detail,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object data) {
                        shows[0] = (LinesShow) data;
                    }

                    @Override
                    public void onFailListener(Object data) {
                    }
                }, 111, 0, 20);
        // onFailListener does nothing, so a failed load shows up only as this wait timing out.
        assertTrue(waitFor(() -> shows[0] != null));
        RingListView list = find(root(detail), RingListView.class);
        // The works become the ring list's rows, and row 0 is then built with no recycled view.
        list.setAdapter(shows[0].getLinesShowInfoList());
        LinesShow.LinesShowInfo work = (LinesShow.LinesShowInfo) list.getList().get(0);
        int before = work.getApplaudnum();
        list.getAdapter().getView(0, null, list).findViewById(R.id.button).performClick();
        // The applause is counted asynchronously, so the value is polled until it has risen by
        // exactly one.
        assertTrue(waitFor(() -> work.getApplaudnum() == before + 1));
    }
}
