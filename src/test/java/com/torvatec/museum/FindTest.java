/*
 * Tests the find screen under Robolectric: exhibit-code entry on a numeric pad, keyword search
 * grouped by exhibition, and the maps revealed from the find screen, the expanded panel and an
 * exhibit page. setUp keeps the find fragment's view in mFind for the whole test. openFind reveals
 * it by touching the find button and advancing 700 ms so the reveal has ended. Close, back and map
 * hiding are likewise followed by a 700 ms advance before visibility is checked. results and row
 * read only the attached rows of the search list, telling exhibition headers, which are plain
 * TextViews, from exhibit rows.
 */
package com.torvatec.museum;

import android.content.Context;
import android.graphics.PointF;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.MarkerImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FindTest {

    private final AppHost mHost = new AppHost();
    private MainActivity mMain;
    private View mFind;

    @Before
    public void setUp() throws Exception {
        mMain = mHost.startApp();
        // The find fragment's view is captured once and stays the same view across each close and
        // reopen.
        mFind = fragmentView(R.id.fragment_find);
    }

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void findOpensWithItsTabsAndCloseAndBackCloseAndResetIt() {
        openFind();
        // While find is open its launch button is GONE, and Search is recorded in s.eVar7.
        assertEquals(View.GONE, mMain.findViewById(R.id.find_button).getVisibility());
        assertEquals("Search", Tracker.getInstance().getValueForKey("s.eVar7"));
        TabLayout tabs = mFind.findViewById(R.id.tabs);
        assertEquals(Arrays.asList("EXHIBIT CODE", "MAP", "KEYWORD"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        mHost.tap(R.id.num1);
        assertEquals("1", text(R.id.display));

        // Closing with x hides find once the reveal has run back and clears the typed digits, so
        // the next opening starts empty.
        mHost.tap(R.id.x);
        mHost.advance(700);
        assertEquals(View.INVISIBLE, mFind.getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.find_button).getVisibility());
        assertEquals("", ((TextView) mFind.findViewById(R.id.display)).getText().toString());

        openFind();
        // Back closes find the same way as x.
        mHost.back();
        mHost.advance(700);
        assertEquals(View.INVISIBLE, mFind.getVisibility());
    }

    @Test
    public void exhibitCodeShowsTheNumberedExhibitAndOpensItsPage() {
        openFind();
        mHost.tap(R.id.num1);
        // Digit 1 alone matches the welcome exhibit, the one the panel holds, so the
        // current-exhibit badge shows and the picture sits at half opacity.
        assertEquals("Welcome to the Museum", text(R.id.exhibit_title));
        assertEquals(View.VISIBLE, mFind.findViewById(R.id.current_exhibit).getVisibility());
        assertEquals(0.5f, mFind.findViewById(R.id.exhibit_picture).getAlpha(), 0.01f);
        mHost.tap(R.id.num2);
        assertEquals("The First Engine", text(R.id.exhibit_title));
        assertEquals("12 | Engine Gallery - A CENTURY OF ENGINES", text(R.id.exhibit_description));
        assertEquals(View.GONE, mFind.findViewById(R.id.current_exhibit).getVisibility());
        // The display holds at most three digits, so the fourth tap is ignored; 123 names no
        // exhibit and the row goes INVISIBLE, and back then removes the last digit.
        mHost.tap(R.id.num3);
        mHost.tap(R.id.num4);
        assertEquals("123", text(R.id.display));
        assertEquals(View.INVISIBLE, mFind.findViewById(R.id.exhibit_player_layout).getVisibility());
        mHost.tap(R.id.back);
        assertEquals("12", text(R.id.display));

        // Tapping the exhibit row opens its page inside the find screen's reveal container and
        // logs the after-search events; back leaves find still open.
        mHost.tap(R.id.exhibit_player_layout);
        Fragment page = mMain.getSupportFragmentManager().findFragmentByTag("ExhibitDetailFragment");
        assertEquals(R.id.reveal_find_fragment, ((View) page.getView().getParent()).getId());
        assertEquals("afterSearch_event5,event6", Tracker.getInstance().getLastEvent().getKey());
        mHost.back();
        assertNull(mMain.getSupportFragmentManager().findFragmentByTag("ExhibitDetailFragment"));
        assertEquals(View.VISIBLE, mFind.getVisibility());
    }

    @Test
    public void keywordListsExhibitsHoldingEveryWordUnderExhibitionHeaders() {
        openFind();
        mHost.tapText("KEYWORD");
        EditText input = mFind.findViewById(R.id.input_search);
        // Every word must occur, so race car matches two exhibits, each under its exhibition's
        // header, while ca on its own returns no rows.
        input.setText("race car");
        mHost.settle();
        assertEquals(Arrays.asList("A CENTURY OF ENGINES", "Turbo Race Car", "DESIGN CLASSICS", "Roadster 328"),
                results());
        input.setText("ca");
        mHost.settle();
        assertTrue(results().isEmpty());

        InputMethodManager keyboard = (InputMethodManager) mMain.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.setText("engine");
        keyboard.showSoftInput(input, 0);
        // The keyboard's search action hides the soft keyboard and runs the query; engine matches
        // two exhibits under one header.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        mHost.settle();
        assertEquals(Arrays.asList("A CENTURY OF ENGINES", "The First Engine", "Motorcycle R 32"), results());
        // The close icon empties both the field and the result list.
        mHost.tap(R.id.icon_close);
        assertEquals("", input.getText().toString());
        assertTrue(results().isEmpty());

        input.setText("sketch");
        mHost.settle();
        // Tapping a result opens the exhibit page, which DataManager records as open, and logs the
        // same after-search events as the code pad.
        mHost.tapText(mFind, "Design Sketches");
        assertEquals("afterSearch_event5,event6", Tracker.getInstance().getLastEvent().getKey());
        assertTrue(DataManager.getInstance().isExhibitDetailViewOpen());
    }

    @Test
    public void keywordResultsFollowAContentUpdate() throws Exception {
        mHost.stopServer();
        mHost.startServer(AppHost.copyOfContent());
        openFind();
        mHost.tapText("KEYWORD");
        ((EditText) mFind.findViewById(R.id.input_search)).setText("race car");
        mHost.settle();
        // The row's ImageView is kept across the update, so the later null check shows the same
        // row was refilled without a thumbnail.
        ImageView picture = row("Turbo Race Car").findViewById(R.id.exhibit_picture);
        mHost.waitUntil(() -> picture.getDrawable() != null);

        // The race car is renamed and loses its thumbnail in the museum's next feed.
        mHost.editFeed(museum -> {
            // exhibits[5] in the feed is the race car, as the renamed result below confirms.
            JsonObject car = museum.getAsJsonArray("exhibits").get(5).getAsJsonObject();
            car.addProperty("title", "Turbo Race Car II.");
            car.remove("thumbnail_image");
        }, 10);
        mHost.backgroundAndReturn();
        // The result appears without the closing full stop of the feed title.
        mHost.waitUntil(() -> results().contains("Turbo Race Car II"));
        assertNull(picture.getDrawable());
    }

    @Test
    public void mapsRevealZoomedToTheExhibitLocationWithItsPin() {
        openFind();
        mHost.tapText("MAP");
        // The find map is loaded once before closing; the panel and exhibit-page maps are checked
        // afterwards.
        mHost.waitUntil(() -> ((SubsamplingScaleImageView) mFind.findViewById(R.id.find_page_map)).isReady());
        mHost.tap(R.id.x);
        mHost.advance(700);

        mHost.tap(R.id.layout_miniplayer);
        // Tapping the mini player expands the panel, which holds its own map fragment.
        mHost.waitUntil(mMain::isPanelExpanded);
        View panelMap = fragmentView(R.id.sliding_app_fragment_map);
        MarkerImageView marker = panelMap.findViewById(R.id.iv_photo);
        revealMap(R.id.slidingpanel_map_button, marker);
        assertEquals(View.VISIBLE, panelMap.getVisibility());
        // Ground Floor Hall lies at (500, 600) on the museum plan, (203, 243) on the map image.
        assertEquals(new PointF(203, 243), marker.getPin());
        mHost.tap(R.id.map_close_button);
        mHost.advance(700);
        assertEquals(View.INVISIBLE, panelMap.getVisibility());
        mHost.back();
        mHost.waitUntil(() -> !mMain.isPanelExpanded());

        mHost.tapText("DESIGN CLASSICS.");
        // The Roadster 328 page opens the main map through its location layout.
        mHost.tapText("Roadster 328");
        View mainMap = fragmentView(R.id.fragment_map_main);
        MarkerImageView mainMarker = mainMap.findViewById(R.id.iv_photo);
        revealMap(R.id.layout_location, mainMarker);
        assertEquals(View.VISIBLE, mainMap.getVisibility());
        // Design Studio: (2000, 1300) on the plan.
        assertEquals(new PointF(811, 527), mainMarker.getPin());
        mHost.back();
        mHost.advance(700);
        assertEquals(View.INVISIBLE, mainMap.getVisibility());
    }

    /**
     * The map's image loads once it shows. On a device it is ready before the 500 ms reveal ends;
     * Robolectric ends reveals at once, so the map is opened a second time, image loaded.
     */
    private void revealMap(int origin, MarkerImageView map) {
        mHost.touch(origin);
        mHost.waitUntil(map::isReady);
        mHost.tap(R.id.map_close_button);
        // The 300 ms passes after the close and after the second touch let each transition settle
        // before the caller checks visibility.
        mHost.pass(300);
        mHost.touch(origin);
        mHost.pass(300);
    }

    private void openFind() {
        mHost.touch(R.id.find_button);
        mHost.advance(700);
        assertEquals(View.VISIBLE, mFind.getVisibility());
    }

    private List<String> results() {
        RecyclerView list = mFind.findViewById(R.id.search_recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.exhibit_title)).getText().toString());
        }
        return texts;
    }

    private View row(String title) {
        RecyclerView list = mFind.findViewById(R.id.search_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are skipped, so only an exhibit title can match; a title that is not
            // laid out throws.
            if (!(row instanceof TextView) && title.equals(((TextView) row.findViewById(R.id.exhibit_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No result " + title);
    }

    private View fragmentView(int id) {
        // Fragments are looked up by the container id they were added to, not by tag.
        return mMain.getSupportFragmentManager().findFragmentById(id).getView();
    }

    private String text(int id) {
        return ((TextView) mFind.findViewById(id)).getText().toString();
    }
}
