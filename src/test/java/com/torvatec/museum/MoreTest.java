/*
 * Checks the More screen, its detail pages and back navigation in MainActivity, and that model
 * objects keep their fields through a Parcel. The tall h2000dp screen lets the whole More list be
 * laid out at once, which rows() relies on because it reads only laid-out children. setUp starts
 * the default server for every test, and tearDown shuts the host down and restores the locale.
 * start() or termsOfUse sets mMain, which the fragment helpers need, so those helpers work only
 * afterwards.
 */
package com.torvatec.museum;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.MoreItem;
import com.torvatec.museum.datalayer.model.TabContentInfo;
import com.torvatec.museum.datalayer.model.TabFragmentInfo;
import com.torvatec.museum.datalayer.utils.MuseumConstants;
import com.torvatec.museum.ui.activity.DataPrivacyActivity;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MoreTest {

    private final AppHost mHost = new AppHost();
    private final Locale mLocale = Locale.getDefault();
    /**
     * Set by start() or after accepting privacy; fragmentView and moreDetail read through it.
     */
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // Every test begins with the default content; a test that edits the feed stops this server
        // first.
        mHost.startServer();
    }

    @After
    public void tearDown() {
        mHost.shutdown();
        Locale.setDefault(mLocale);
    }

    @Test
    public void moreListsVisitorInformationAndOpensItsPages() {
        start();
        View more = openMore();
        // Section headers are rows too; outside China the list ends with Data Privacy and has no
        // Terms of Use.
        assertEquals(Arrays.asList("VISITOR INFORMATION", "Opening Times", "Entry Prices", "Directions and Parking",
                "Public Transport", "Disabled Access", "Guided Tours", "Food and Drink", "Shop", "Education",
                "Facility Booking", "Film and Photography", "House Rules", "Contact", "OTHER", "Imprint",
                "Data Privacy"), rows(more));
        assertEquals("More", Tracker.getInstance().getValueForKey("s.eVar7"));

        mHost.tapText(more, "Public Transport");
        // page() waits 300 ms so the detail fragment exists before its view is read.
        View page = page();
        assertEquals("PUBLIC TRANSPORT.", text(page, R.id.header_text));
        assertEquals(DataManager.getInstance().getRootObject().getGeneral().getPublicTransportation().getText(),
                text(page, R.id.more_text));
        mHost.tap(R.id.more_link);
        // The most recent started intent is the one for the link.
        Intent browser = mHost.startedIntents.get(mHost.startedIntents.size() - 1);
        assertEquals("https://museum.example/public_transportation", browser.getDataString());
        // The header image has to be loaded before a tap on it opens the gallery.
        mHost.waitUntil(() -> BrowseTest.loaded(page.findViewById(R.id.collapsing_header)));
        mHost.tap(R.id.collapsing_header);
        ImageGalleryActivity gallery = mHost.waitFor(ImageGalleryActivity.class);
        assertEquals("Public Transport", text(gallery.getWindow().getDecorView(), R.id.txtTitle));
        mHost.back();
        mHost.waitFor(MainActivity.class);

        // The first back closes only the detail page; More stays visible.
        mHost.back();
        assertNull(moreDetail());
        assertEquals(View.VISIBLE, more.getVisibility());
        mHost.back();
        // The second back hides More, and 700 ms lets that finish before the check.
        mHost.advance(700);
        assertEquals(View.INVISIBLE, more.getVisibility());
    }

    @Test
    public void morePageWithoutImageCollapsesItsBar() throws Exception {
        // Frees the port so that the editable copy can be served instead.
        mHost.stopServer();
        mHost.startServer(AppHost.copyOfContent());
        mHost.editFeed(museum -> museum.getAsJsonObject("general_info").getAsJsonObject("shop")
                .remove("content_image"), 0);
        start();
        mHost.tapText(openMore(), "Shop");
        View page = page();
        AppBarLayout bar = page.findViewById(R.id.appbar);
        // A top of minus the full scroll range means the bar is fully collapsed: with a range of
        // 200 the top is -200.
        assertEquals(-bar.getTotalScrollRange(), bar.getTop());
        // With nested scrolling off, scrolling the page can't open the collapsed bar again.
        assertFalse(ViewCompat.isNestedScrollingEnabled(page.findViewById(R.id.nested_scroll_view)));
    }

    @Test
    public void termsOfUseAreListedInChina() {
        Locale.setDefault(Locale.CHINA);
        mHost.launch();
        // In China the privacy screen comes first and has to be accepted before MainActivity
        // appears.
        mHost.waitFor(DataPrivacyActivity.class);
        mHost.tap(R.id.accept);
        mMain = mHost.waitFor(MainActivity.class);
        List<String> rows = rows(openMore());
        // In China Terms of Use is added as the last row.
        assertEquals("Terms of Use", rows.get(rows.size() - 1));
    }

    @Test
    public void itemsKeepTheirTextAndTabsTheirFlagsThroughAParcel() {
        MoreItem terms = new MoreItem(MuseumConstants.TERMS_AND_CONDITIONS, "Terms of Use", "Terms of Use", 1, null, "The terms.");
        assertEquals("The terms.", parcelled(terms, MoreItem.CREATOR).getContentText());

        // The three flags are the ones asserted below: bottom section and date tab true,
        // categories false.
        TabContentInfo decade = new TabContentInfo("1930s", R.drawable.content_image_placeholder, true, true, false);
        // The content sits inside a TabFragmentInfo, so the nested array has to survive the parcel
        // too.
        TabContentInfo back = parcelled(new TabFragmentInfo("DECADES", TabFragmentInfo.TAB_DATES_FRAGMENT,
                new TabContentInfo[]{decade}), TabFragmentInfo.CREATOR).getTabContentInfo()[0];
        assertEquals("1930s", back.getSectionTitle());
        assertTrue(back.isShowBottomSection());
        assertTrue(back.isDateTabContent());
        assertFalse(back.isCategoriesTabContent());
    }

    @Test
    public void backClosesOneLayerPerPressInnermostFirst() {
        start();
        // Builds the layers that the backs below remove: an exhibition, its find screen, the
        // expanded mini player panel and the map inside the panel.
        mHost.tapText("FUTURE MOBILITY.");
        mHost.touch(R.id.find_button);
        mHost.tap(R.id.layout_miniplayer);
        mHost.waitUntil(mMain::isPanelExpanded);
        mHost.touch(R.id.slidingpanel_map_button);
        View panelMap = fragmentView(R.id.sliding_app_fragment_map);
        View find = fragmentView(R.id.fragment_find);
        assertEquals(View.VISIBLE, panelMap.getVisibility());

        // Each back removes only the innermost layer: first the panel map hides while the panel
        // stays expanded.
        mHost.back();
        mHost.pass(300);
        assertEquals(View.INVISIBLE, panelMap.getVisibility());
        assertTrue(mMain.isPanelExpanded());
        mHost.back();
        SlidingUpPanelLayout panel = mMain.findViewById(R.id.sliding_layout);
        mHost.waitUntil(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertEquals(View.VISIBLE, find.getVisibility());
        assertEquals("THIRD_LEVEL_SECTION_SEEN_EVENT", Tracker.getInstance().getLastEvent().getKey());
        // Find hides, which leaves one back stack entry.
        mHost.back();
        mHost.pass(300);
        assertEquals(View.INVISIBLE, find.getVisibility());
        assertEquals(1, mMain.getSupportFragmentManager().getBackStackEntryCount());
        // The back stack is empty and the tracker records the second level again.
        mHost.back();
        assertEquals(0, mMain.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Exhibitions", Tracker.getInstance().getValueForKey("s.eVar8"));
        assertEquals("SECOND_LEVEL_SECTION_SEEN_EVENT", Tracker.getInstance().getLastEvent().getKey());
        // With nothing left to close, back finishes the activity.
        mHost.back();
        assertNull(mHost.top());
    }

    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds to the start, or the creator would read from the end of the written data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private void start() {
        mHost.launch();
        mMain = mHost.waitFor(MainActivity.class);
    }

    private View openMore() {
        View more = fragmentView(R.id.fragment_more);
        mHost.touch(R.id.more_button);
        mHost.pass(300);
        assertEquals(View.VISIBLE, more.getVisibility());
        return more;
    }

    private Fragment moreDetail() {
        // The detail page's tag; the result is null once the page has been closed.
        return mMain.getSupportFragmentManager().findFragmentByTag("CollapsingToolbarFragment");
    }

    private View page() {
        mHost.pass(300);
        return moreDetail().getView();
    }

    private View fragmentView(int id) {
        return mMain.getSupportFragmentManager().findFragmentById(id).getView();
    }

    /**
     * Reads only the children that are laid out now, which is all rows only because the screen is
     * tall.
     */
    private static List<String> rows(View more) {
        RecyclerView list = more.findViewById(R.id.more_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.more_item_text));
        }
        return rows;
    }

    /**
     * Throws if the id isn't found or isn't a TextView, which fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
