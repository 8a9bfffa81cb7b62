/*
 * Walks through the browsing screens under Robolectric: the main pager of exhibitions, categories
 * and decades, the details pages they open, exhibit pages, news, the image gallery, sharing and a
 * content reload after a return from the background. Each test starts the app through AppHost,
 * lets 300 ms pass, then drives it with taps on text or ids and back presses. The static helpers
 * read only what is laid out. page finds a tab page by its place on screen and decadeCard finds a
 * card by its tag. listTexts, shownTexts and digits gather the visible text that the assertions
 * compare.
 */
package com.torvatec.museum;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torvatec.museum.analytics.Tracker;
import com.torvatec.museum.datalayer.manager.DataManager;
import com.torvatec.museum.datalayer.model.Exhibition;
import com.torvatec.museum.ui.activity.ImageGalleryActivity;
import com.torvatec.museum.ui.activity.MainActivity;
import com.torvatec.museum.ui.custom.MainTabPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 360 by 2000 dp screen lets long lists lay out in full, since the helpers below read only the
 * rows a RecyclerView has attached as children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BrowseTest {

    private final AppHost mHost = new AppHost();
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        mMain = mHost.startApp();
        mHost.pass(300);
    }

    @After
    public void tearDown() {
        mHost.shutdown();
    }

    @Test
    public void mainTabsListExhibitionsCategoriesAndDecades() {
        // The exhibitions come in system-id order 0, 2, 3, 1, and the first tab shows their titles
        // in that same order, so the list keeps the content's order rather than sorting by id.
        List<Long> order = new ArrayList<>();
        for (Exhibition exhibition : DataManager.getInstance().getRootObject().getExhibitions()) {
            order.add(exhibition.getSystemID());
        }
        assertEquals(Arrays.asList(0L, 2L, 3L, 1L), order);
        assertEquals(Arrays.asList("WELCOME TO THE MUSEUM.", "FUTURE MOBILITY.", "DESIGN CLASSICS.",
                "A CENTURY OF ENGINES."), shownTexts(page(0), R.id.main_txt));
        // Goes up one level from the title text to its card, where the coming-soon label and the
        // date and type texts sit.
        View future = (View) mHost.findText("FUTURE MOBILITY.").getParent();
        assertEquals(View.VISIBLE, future.findViewById(R.id.txtComingSoon).getVisibility());
        assertEquals("01 Mar 2030 - 30 Sep 2030", text(future, R.id.txtRightInfo));
        assertEquals("Temporary exhibition", text(future, R.id.txtLeftInfo));

        mHost.tapText("CATEGORIES");
        assertEquals(Arrays.asList("ENGINES", "DESIGN", "RACING"), shownTexts(page(1), R.id.main_txt));
        // Opening the categories tab records the section name in s.eVar8 and logs a second-level
        // section event.
        assertEquals("Categories", Tracker.getInstance().getValueForKey("s.eVar8"));
        assertEquals("SECOND_LEVEL_SECTION_SEEN_EVENT", Tracker.getInstance().getLastEvent().getKey());

        mHost.tapText("DECADES");
        RecyclerView decades = page(2);
        // Eleven decade cards run from the 1910s to 2010+; each spells its label in five digit
        // views, so the first reads 1, 9, 1, 0, s and the last ends in + instead of s.
        assertEquals(11, decades.getAdapter().getItemCount());
        assertEquals(Arrays.asList("1", "9", "1", "0", "s"), digits(decades.getChildAt(0)));
        // The last card starts off screen; scrolling and letting 100 ms pass gets it laid out,
        // since decadeCard finds only attached children.
        decades.scrollToPosition(10);
        mHost.pass(100);
        assertEquals(Arrays.asList("2", "0", "1", "0", "+"), digits(decadeCard(decades, 2010L)));
    }

    @Test
    public void cardsOpenExhibitionCategoryAndDecadeDetails() {
        mHost.tapText("A CENTURY OF ENGINES.");
        View details = detailsView();
        assertEquals("A CENTURY OF ENGINES.", text(details, R.id.header_text));
        assertEquals("The permanent collection of engines and cars.", text(details, R.id.exhibitionDescriptionText));
        assertEquals("Permanent exhibition", text(details, R.id.exhibitionTypeText));
        // A permanent exhibition keeps its date text INVISIBLE, while its type text reads
        // Permanent exhibition.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.exhibitionDatesText).getVisibility());
        // Rows interleave location headers with exhibit titles: Engine Gallery heads The First
        // Engine and Turbo Race Car, and Ground Floor Hall heads the other two.
        assertEquals(Arrays.asList("Engine Gallery", "The First Engine", "Turbo Race Car", "Ground Floor Hall",
                "Motorcycle R 32", "Bubble Car"), listTexts(details));
        mHost.back();

        mHost.tapText("CATEGORIES");
        mHost.tapText("ENGINES");
        details = detailsView();
        // A category page hides the description and additional-info blocks (GONE) and groups its
        // exhibits under exhibition headers written without the trailing full stop.
        assertEquals(View.GONE, details.findViewById(R.id.exhibitionDescriptionText).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.additionalInfoLayout).getVisibility());
        assertEquals(Arrays.asList("A CENTURY OF ENGINES", "The First Engine", "Motorcycle R 32", "Turbo Race Car",
                "FUTURE MOBILITY", "Electric Concept"), listTexts(details));
        mHost.back();

        mHost.tapText("DECADES");
        // The 1930s card is near the top and already attached, so it is clicked directly; settle
        // lets the details fragment be added.
        decadeCard(page(2), 1930L).performClick();
        mHost.settle();
        details = detailsView();
        assertEquals("1930s", text(details, R.id.header_text));
        assertEquals(Arrays.asList("Roadster 328"), listTexts(details));
        mHost.back();

        // The 2000s card sits at position 9 and must be scrolled into view before decadeCard can
        // find it; clicking it adds nothing to the back stack, so no details page opens.
        RecyclerView decades = page(2);
        decades.scrollToPosition(9);
        mHost.pass(100);
        decadeCard(decades, 2000L).performClick();
        mHost.settle();
        assertEquals(0, mMain.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void exhibitRowOpensExhibitPage() {
        mHost.tapText("A CENTURY OF ENGINES.");
        mHost.tapText("The First Engine");
        // The exhibit page shows the upper-case title, the exhibition title without its full stop,
        // the location, the Numpad number that the find screen's code pad accepts (12) and the
        // date range.
        View page = fragment("ExhibitDetailFragment").getView();
        assertEquals("THE FIRST ENGINE.", text(page, R.id.exhibit_title));
        assertEquals("A CENTURY OF ENGINES", text(page, R.id.exhibition_title));
        assertEquals("Engine Gallery", text(page, R.id.blue_location));
        assertEquals("Numpad 12", text(page, R.id.exhibit_location));
        assertEquals("1916 - 1917", text(page, R.id.exhibitDetailsDatesLabel));
        // With three header images the indicator is VISIBLE, unlike the panel's single-image case.
        assertEquals(3, ((ViewPager) page.findViewById(R.id.exhibit_detail_top_viewpager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.exhibit_detail_top_viewpager_indicator).getVisibility());
        TabLayout tabs = page.findViewById(R.id.exhibit_detail_tabs);
        // Choosing the second tab logs its event pair once the host settles.
        tabs.getTabAt(1).select();
        mHost.settle();
        assertEquals("event23,event24", Tracker.getInstance().getLastEvent().getKey());

        // The page's own back button removes its fragment; the system back that follows closes the
        // exhibition details.
        mHost.tap(R.id.exhibit_detail_back);
        assertNull(fragment("ExhibitDetailFragment"));
        mHost.back();
        // The welcome exhibit has no date range and shows All decades, the same label the panel
        // shows for it.
        mHost.tapText("WELCOME TO THE MUSEUM.");
        mHost.tapText(detailsView(), "Welcome to the Museum");
        assertEquals("All decades", text(fragment("ExhibitDetailFragment").getView(), R.id.exhibitDetailsDatesLabel));
    }

    @Test
    public void newsHighlightsSeeAllAndNewsPage() {
        // Two news highlights head the main screen, and See all opens the full list of three.
        assertEquals(2, ((ViewPager) mMain.findViewById(R.id.news_highlights_viewpager)).getAdapter().getCount());
        mHost.tap(R.id.see_all);
        assertEquals(Arrays.asList("NEW AUDIO GUIDE.", "NIGHT AT THE MUSEUM.", "FAMILY SUNDAY."),
                shownTexts(fragment("NewsFragment").getView(), R.id.main_txt));

        mHost.tapText("NIGHT AT THE MUSEUM.");
        View news = fragment("NewsDetailFragment").getView();
        assertEquals("20 November - 31 December 2026", text(news, R.id.date));
        assertEquals("Open until midnight with guided tours.", text(news, R.id.description));
        assertEquals(3, ((ViewPager) news.findViewById(R.id.news_viewpager)).getAdapter().getCount());
        // The link starts an ACTION_VIEW intent carrying the news item's address; the host records
        // it as the last started intent.
        mHost.tap(R.id.link);
        Intent browser = mHost.startedIntents.get(mHost.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://museum.example/night", browser.getDataString());

        mHost.back();
        mHost.tapText("NEW AUDIO GUIDE.");
        // A news item without a link hides the link view entirely.
        assertEquals(View.GONE, fragment("NewsDetailFragment").getView().findViewById(R.id.link).getVisibility());
    }

    @Test
    public void headerImagesOpenTheGalleryAndBackKeepsTheScreen() {
        mHost.tapText("A CENTURY OF ENGINES.");
        mHost.tapText("Turbo Race Car");
        Fragment exhibitPage = fragment("ExhibitDetailFragment");
        ViewPager header = exhibitPage.getView().findViewById(R.id.exhibit_detail_top_viewpager);
        // Waits until the first header image has its picture, as tested by loaded, before the
        // header is touched.
        mHost.waitUntil(() -> loaded(header.findViewWithTag(0).findViewById(R.id.image)));
        mHost.touch(R.id.exhibit_detail_top_viewpager);
        ImageGalleryActivity gallery = mHost.waitFor(ImageGalleryActivity.class);
        // The gallery shows the title in capitals and the numbered location line, in the same form
        // the find screen uses for an exhibit.
        assertEquals("TURBO RACE CAR", text(gallery.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("56 | Engine Gallery - A CENTURY OF ENGINES",
                text(gallery.getWindow().getDecorView(), R.id.txtAdditionalInfo));
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.indicator).getVisibility());
        pager.setCurrentItem(2);
        mHost.back();
        mHost.waitFor(MainActivity.class);
        mHost.pass(300);
        // The very same fragment instance is back, so returning from the gallery does not recreate
        // the exhibit page.
        assertSame(exhibitPage, fragment("ExhibitDetailFragment"));
        // The panel's header image, let go while the gallery showed, comes back.
        ViewPager panelHeader = mMain.findViewById(R.id.exhibit_viewpager);
        mHost.waitUntil(() -> ((BitmapDrawable) ((ImageView) panelHeader.findViewWithTag(0)
                .findViewById(R.id.image)).getDrawable()).getBitmap() != null);

        // Back closes the exhibit page; the exhibition details' collapsing header is tapped once
        // its image has loaded.
        mHost.back();
        mHost.waitUntil(() -> loaded(mHost.find(R.id.collapsing_header)));
        mHost.tap(R.id.collapsing_header);
        gallery = mHost.waitFor(ImageGalleryActivity.class);
        assertEquals("A CENTURY OF ENGINES", text(gallery.getWindow().getDecorView(), R.id.txtTitle));
        // A gallery opened from the exhibition header is titled with the exhibition name, without
        // its full stop, and hides its indicator.
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.indicator).getVisibility());
        mHost.back();
    }

    @Test
    public void shareAsksForStorageThenSharesTitleHashtagsAndImage() {
        Application app = RuntimeEnvironment.getApplication();
        // A messenger app is made available, so the share sheet has a target at position 0.
        AppHost.installMessenger();
        mHost.tapText("A CENTURY OF ENGINES.");
        mHost.tapText("The First Engine");

        View share = fragment("ExhibitDetailFragment").getView().findViewById(R.id.share_button);
        // The first tap only asks for storage permission; no share sheet appears until it is
        // granted.
        share.performClick();
        mHost.settle();
        assertTrue(Arrays.asList(shadowOf(mMain).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNull(ShadowDialog.getLatestDialog());

        // The user grants it; the page stays open and its button takes the next tap.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand with request code 1, since Robolectric does
        // not answer the request itself.
        mMain.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        mHost.settle();
        assertTrue(share.isClickable());
        share.performClick();
        // The exhibit's image is stored for the share once it has arrived.
        mHost.waitUntil(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // While the sheet is up the share button is not clickable; dismissing the sheet restores
        // it.
        assertTrue(!share.isClickable());
        GridView apps = sheet.findViewById(R.id.bottom_sheet_gridview);
        // Picking the first app starts an intent aimed at its package, with the exhibit title, its
        // hashtags on the next line and the stored image as the stream.
        apps.performItemClick(null, 0, 0);
        mHost.settle();
        Intent shared = mHost.startedIntents.get(mHost.startedIntents.size() - 1);
        assertEquals("com.example.messenger", shared.getComponent().getPackageName());
        assertEquals("The First Engine.\n#engines, #museum", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        sheet.dismiss();
        mHost.settle();
        assertTrue(share.isClickable());
    }

    @Test
    public void returnFromBackgroundShowsChangedContentAndClosesWhatLeft() throws Exception {
        // The server restarts with its own copy of the content, which editFeed then changes.
        mHost.stopServer();
        mHost.startServer(AppHost.copyOfContent());
        mHost.tapText("DESIGN CLASSICS.");
        assertNotNull(fragment("ExhibitionDetailsFragment"));

        // The edit drops DESIGN CLASSICS, renames A CENTURY OF ENGINES and the first news item,
        // and empties the header images of the exhibit in the panel, as the assertions after the
        // return show.
        mHost.editFeed(museum -> {
            JsonArray exhibitions = museum.getAsJsonArray("exhibitions");
            exhibitions.remove(3);
            exhibitions.get(1).getAsJsonObject().addProperty("title_uppercase", "ENGINES OF A CENTURY.");
            museum.getAsJsonArray("news").get(0).getAsJsonObject().addProperty("title_uppercase", "LATE OPENING.");
            // The exhibit in the panel loses its one header image.
            museum.getAsJsonArray("exhibits").get(0).getAsJsonObject().add("content_images", new JsonArray());
        }, 10);
        mHost.backgroundAndReturn();
        // The open DESIGN CLASSICS page belongs to a removed exhibition, so the return closes it;
        // the wait holds until its fragment is gone.
        mHost.waitUntil(() -> fragment("ExhibitionDetailsFragment") == null);
        mHost.pass(300);
        assertEquals(Arrays.asList("WELCOME TO THE MUSEUM.", "FUTURE MOBILITY.", "ENGINES OF A CENTURY."),
                shownTexts(page(0), R.id.main_txt));
        assertNotNull(mHost.findText("LATE OPENING."));
        // With no header images left, the panel's pager has zero pages.
        assertEquals(0, ((ViewPager) mMain.findViewById(R.id.exhibit_viewpager)).getAdapter().getCount());
    }

    /** A header image is tagged under its own id once its picture has arrived. */
    static boolean loaded(View image) {
        return image.getTag(image.getId()) != null;
    }

    private Fragment fragment(String tag) {
        return mMain.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View detailsView() {
        // Lets 300 ms pass first, so the details fragment added by the last tap exists and has a
        // view before it is found by tag.
        mHost.pass(300);
        return fragment("ExhibitionDetailsFragment").getView();
    }

    private RecyclerView page(int position) {
        // ViewPager's child order need not match page order, so each child's position comes from
        // its left edge and its title is compared with the requested position's title; MainTabPage
        // is returned as the RecyclerView it extends.
        ViewPager pager = mMain.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            MainTabPage page = (MainTabPage) pager.getChildAt(i);
            if (pager.getAdapter().getPageTitle(position).equals(
                    pager.getAdapter().getPageTitle(pagePosition(pager, page)))) {
                return page;
            }
        }
        // Only pages the pager currently holds can be found; any other position raises an
        // AssertionError.
        throw new AssertionError("No page " + position);
    }

    /**
     * With the pager 360 px wide, a page whose left edge is at 720 is position 2; integer division
     * drops any partial offset.
     */
    private static int pagePosition(ViewPager pager, View page) {
        // Pages sit side by side: the left edge tells the position.
        return page.getLeft() / pager.getWidth();
    }

    /**
     * Cards carry their decade year as a Long tag, so only a Long of the same value matches; a
     * card that is not attached throws.
     */
    private static View decadeCard(RecyclerView decades, Long year) {
        for (int i = 0; i < decades.getChildCount(); i++) {
            if (year.equals(decades.getChildAt(i).getTag())) {
                return decades.getChildAt(i);
            }
        }
        throw new AssertionError("No card for " + year);
    }

    private static List<String> digits(View card) {
        List<String> digits = new ArrayList<>();
        for (int id : new int[]{R.id.digitOne, R.id.digitTwo, R.id.digitThree, R.id.digitFour, R.id.digitFive}) {
            digits.add(text(card, id));
        }
        return digits;
    }

    /** The list rows of a details page: header titles and exhibit titles, top to bottom. */
    private static List<String> listTexts(View details) {
        RecyclerView list = details.findViewById(R.id.audioRecyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Header rows are bare TextViews; exhibit rows are layouts whose exhibit_title holds
            // the name.
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString() : text(row, R.id.exhibit_title));
        }
        return texts;
    }

    private static List<String> shownTexts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // A matching view is cast to TextView and its children are not searched; other groups are
        // searched depth first, so texts come in layout order.
        if (view.getId() == id) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
