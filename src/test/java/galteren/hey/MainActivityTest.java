/*
 * Drives MainActivity under Robolectric and checks what the user sees: the first tab, startup
 * commands, the bookmark strip, the address bar, progress feedback, title swipes, tabs, the back
 * key, the menu and the saved card style. The activity keeps its views and preferences in static
 * fields, so the tests read views straight from MainActivity, and freshPrefs repoints the
 * preferences before each test. Several tests call start() again after writing preferences, so the
 * new activity reads the new values. The helpers fake input: touch and swipe send raw motion
 * events and pressBack sends a key pair. idle and drawFrame advance the paused main looper and run
 * scrolling that would otherwise wait for a frame.
 */
package galteren.hey;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The page the first tab loads when no "home" preference is stored.
     */
    static final String HOME = "https://m.baidu.com";
    SharedPreferences prefs;

    /**
     * The app's classes keep their SharedPreferences in static fields, which outlive a test in
     * Robolectric's sandbox while each test gets fresh preferences: point them at this test's.
     */
    static SharedPreferences freshPrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("galteren.hey", 0);
        MainActivity.setting = prefs;
        StarManager.setting = LoadEditActivity.s = prefs;
        // The editors handed to StarManager and LoadEditActivity come from the same preferences
        // object, so their writes land in the file the test reads.
        StarManager.editor = LoadEditActivity.e = prefs.edit();
        return prefs;
    }

    @Before
    public void setUp() {
        prefs = freshPrefs();
    }

    static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the layout is inflated
        // and the startup commands have run before the test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String loaded(WebView web) {
        // The shadow records the URL of the last loadUrl call; no page is fetched, which is why
        // titles fall back to the URL.
        return shadowOf(web).getLastLoadedUrl();
    }

    static String tabCount(MainActivity activity) {
        // The tab counter shows the number of open tabs as text.
        return ((TextView) activity.findViewById(R.id.webmultitext)).getText().toString();
    }

    static void idle(long millis) {
        // The main looper is paused under Robolectric, so posted and delayed work runs only when
        // its time is advanced here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x) {
        // The arguments are downTime, eventTime, action, x, y and metaState, so only x varies and
        // y stays at 5.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    static void pressBack(MainActivity activity) {
        // A full press sends both the down and the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startsWithOneTabOnTheHomePage() {
        // With nothing stored, the activity opens one tab on HOME.
        MainActivity activity = start();
        assertEquals(HOME, loaded(MainActivity.webholder));
        assertEquals("1", tabCount(activity));
    }

    @Test
    public void startupCommandsRunAtStart() {
        start();
        // On a first start the bookmark strip is visible.
        assertEquals(View.VISIBLE, MainActivity.webstarlayout.getVisibility());

        // Commands are kept as a count under "lm" and entries "l0" to "l{lm-1}", with FIRST set to
        // false. Here l0 adds a tab and l1 loads a URL into it, so the counter reads 2 and the
        // current tab shows example.org, and the strip stays hidden because no command shows it.
        prefs.edit().putBoolean("FIRST", false).putInt("lm", 2)
                .putString("l0", "新建页面").putString("l1", "https://example.org/").commit();
        MainActivity activity = start();
        assertEquals("2", tabCount(activity));
        assertEquals("https://example.org/", loaded(MainActivity.webholder));
        assertEquals(View.GONE, MainActivity.webstarlayout.getVisibility());

        // A one-entry list whose single command hides the bottom card.
        prefs.edit().putInt("lm", 1).putString("l0", "隐藏底栏").commit();
        start();
        assertEquals(View.GONE, MainActivity.webtcard.getVisibility());
    }

    @Test
    public void bookmarkStripShowsStarsAndOpensThem() {
        start();
        ListAdapter stars = MainActivity.webstarlayout.getAdapter();
        // Three built-in bookmarks are present when none are stored.
        assertEquals(3, stars.getCount());
        // A null convertView makes the adapter build a fresh row.
        View second = stars.getView(1, null, MainActivity.webstarlayout);
        assertEquals("高德地图", ((TextView) second.findViewById(R.id.starText)).getText().toString());
        assertTrue(((android.widget.ImageView) second.findViewById(R.id.starImage)).getDrawable() != null);
        // Clicking row 1 loads that bookmark's URL in the current tab.
        shadowOf(MainActivity.webstarlayout).performItemClick(1);
        assertEquals("http://m.amap.com/", loaded(MainActivity.webholder));
    }

    @Test
    public void addressBarLoadsUrlsAndSearchesText() {
        start();
        // Down and up 2 px apart count as a tap on the title. The tap opens the edit bar, hides
        // the title row, shows the floatblack overlay and focuses the field.
        touch(MainActivity.webtitle, MotionEvent.ACTION_DOWN, 50);
        touch(MainActivity.webtitle, MotionEvent.ACTION_UP, 52);
        assertEquals(View.VISIBLE, MainActivity.webeditlayout.getVisibility());
        assertEquals(View.GONE, MainActivity.webtitlelayout.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.floatblack.getVisibility());
        assertTrue(MainActivity.urlText.hasFocus());

        // Text that is already a URL is loaded as it is, and the edit bar closes.
        Start.enter("https://example.com/a");
        assertEquals("https://example.com/a", loaded(MainActivity.webholder));
        assertEquals(View.GONE, MainActivity.webeditlayout.getVisibility());
        // Other text is appended to the default search prefix, so "hello" becomes the prefix
        // followed by hello. Empty text still searches with an empty query.
        Start.enter("hello");
        assertEquals("https://www.baidu.com/s?word=hello", loaded(MainActivity.webholder));
        Start.enter("");
        assertEquals("https://www.baidu.com/s?word=", loaded(MainActivity.webholder));
        // A "surl" preference replaces the prefix. It is picked up on the next Enter, without
        // restarting the activity.
        prefs.edit().putString("surl", "https://search.example/?q=").commit();
        Start.enter("hello");
        assertEquals("https://search.example/?q=hello", loaded(MainActivity.webholder));

        // Reopening the bar and tapping the overlay cancels the edit: the typed text is dropped
        // and the field shows the current URL again.
        MainActivity.OnTitleClick();
        MainActivity.urlText.setText("typed");
        MainActivity.floatblack.performClick();
        assertEquals(View.GONE, MainActivity.floatblack.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.webtitlelayout.getVisibility());
        assertEquals("https://search.example/?q=hello", MainActivity.urlText.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageFeedbackFollowsProgress() {
        MainActivity activity = start();
        WebView first = MainActivity.webholder;
        WebChromeClient client = shadowOf(first).getWebChromeClient();
        // Any progress below 100 shows the bar at that value.
        client.onProgressChanged(first, 40);
        assertEquals(View.VISIBLE, MainActivity.webprogressbar.getVisibility());
        assertEquals(40, MainActivity.webprogressbar.getProgress());

        // After a finished load the tab strip takes the colour set here on webMultiLayout.
        // 0xFF203040 is dark, so the light-status-bar flag stays clear, and setting white below
        // turns it on.
        activity.findViewById(R.id.webMultiLayout).setBackgroundColor(0xFF203040);
        client.onProgressChanged(first, 100);
        assertEquals(View.INVISIBLE, MainActivity.webprogressbar.getVisibility());
        // The title and the tab's label, the TextView kept as the WebView's tag, both show the
        // page, which is HOME here.
        assertEquals(HOME, MainActivity.webtitle.getText().toString());
        assertEquals(HOME, ((TextView) first.getTag()).getText().toString());
        assertEquals(0xFF203040, ((ColorDrawable) MainActivity.webstab.getBackground()).getColor());
        View decor = activity.getWindow().getDecorView();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.findViewById(R.id.webMultiLayout).setBackgroundColor(0xFFFFFFFF);
        client.onProgressChanged(first, 100);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Once a new tab is current, progress from the first tab, now in the background, updates
        // only that tab's label and leaves the title bar alone.
        MainActivity.webaddbutton.performClick();
        shadowOf(first).pushEntryToHistory("https://example.org/bg");
        first.loadUrl("https://example.org/bg");
        client.onProgressChanged(first, 100);
        assertEquals("https://example.org/bg", ((TextView) first.getTag()).getText().toString());
        assertEquals(HOME, MainActivity.webtitle.getText().toString());
    }

    @Test
    public void titleSwipeGoesBackAndForward() {
        MainActivity activity = start();
        WebView web = MainActivity.webholder;
        shadowOf(web).pushEntryToHistory("https://example.com/1");
        shadowOf(web).pushEntryToHistory("https://example.com/2");
        // A 200 px drag to the right moves the title row by -200 but does not go back. A 400 px
        // drag does.
        swipe(20, 220);
        assertEquals(-200, MainActivity.webtitlelayout.getScrollX());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        // idle lets the row's scroll-back run its time, and drawFrame then applies the scroll,
        // returning scrollX to 0.
        idle(1000);
        drawFrame(activity);
        assertEquals(0, MainActivity.webtitlelayout.getScrollX());
        swipe(20, 420);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        idle(1000);
        drawFrame(activity);
        // Dragging 400 px to the left goes forward once. None of the swipes opens the edit bar.
        swipe(200, -200);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(View.GONE, MainActivity.webeditlayout.getVisibility());
    }

    /** Robolectric draws no frames by itself: a software draw runs each view's computeScroll. */
    static void drawFrame(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view so that every view is drawn.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Drags across the title in 10 px steps, through its row as the window hands touches on. */
    static void swipe(int from, int to) {
        View row = MainActivity.webtitlelayout;
        touch(row, MotionEvent.ACTION_DOWN, from);
        // Steps 10 px toward the target. to - from must be a multiple of 10 for x to land on to,
        // as it is in every call here.
        for (int x = from; x != to; x += Integer.signum(to - from) * 10) touch(row, MotionEvent.ACTION_MOVE, x);
        touch(row, MotionEvent.ACTION_MOVE, to);
        touch(row, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void tabsAreAddedSelectedAndClosed() {
        MainActivity activity = start();
        WebView tab0 = MainActivity.webholder;
        // Tapping the counter opens the tab bar and hides the bottom card.
        activity.findViewById(R.id.webmultitext).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webTabbar).getVisibility());
        assertEquals(View.GONE, MainActivity.webtcard.getVisibility());

        // A new tab reads the "home" and "ua" preferences when it is created, so writing them
        // before the click is enough.
        prefs.edit().putString("home", "https://home.example/").putString("ua", "HeyAgent").commit();
        MainActivity.webaddbutton.performClick();
        WebView tab1 = MainActivity.webholder;
        assertEquals("https://home.example/", loaded(tab1));
        assertEquals("HeyAgent", tab1.getSettings().getUserAgentString());
        MainActivity.webaddbutton.performClick();
        WebView tab2 = MainActivity.webholder;
        assertEquals("3", tabCount(activity));

        openTabs(activity);
        ((View) tab0.getTag()).performClick();
        assertSame(tab0, MainActivity.webholder);
        openTabs(activity);
        // Closing tab1, which is not current, keeps tab0 selected. Closing the current tab0 then
        // moves to the remaining tab2.
        close((View) tab1.getTag());
        assertEquals("2", tabCount(activity));
        assertSame(tab0, MainActivity.webholder);
        close((View) tab0.getTag());
        assertEquals("1", tabCount(activity));
        assertSame(tab2, MainActivity.webholder);
    }

    static void openTabs(MainActivity activity) {
        activity.findViewById(R.id.webmultitext).performClick();
        // Gives the work the tab bar posts 100 ms to run before its entries are touched.
        idle(100);
    }

    /** A long press, then the release that clicks the now closed tab. */
    static void close(View tab) {
        tab.performLongClick();
        // The idle lets whatever the long press posts run before the releasing click.
        idle(100);
        tab.performClick();
    }

    @Test
    public void backGoesBackThenAsksBeforeExit() {
        MainActivity activity = start();
        // While the page can go back, Back steps back in its history instead of leaving.
        shadowOf(MainActivity.webholder).setCanGoBack(true);
        pressBack(activity);
        assertEquals(1, shadowOf(MainActivity.webholder).getGoBackInvocations());
        shadowOf(MainActivity.webholder).setCanGoBack(false);

        // With no history, the first Back only shows the exit toast.
        pressBack(activity);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 1600 ms the exit window has passed, so the next Back warns again. The reset makes
        // sure the assertion sees that new toast.
        idle(1600);
        ShadowToast.reset();
        pressBack(activity);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second Back straight after the warning finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuRefreshesOpensSettingsAndExits() {
        MainActivity activity = start();
        // The menu button shows a PopupMenu. The test calls its listener directly for each item.
        activity.findViewById(R.id.webMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.menuRefresh));
        assertEquals(1, shadowOf(MainActivity.webholder).getReloadInvocations());
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.menuSetting));
        // Settings is started by intent, which the shadow records without launching it.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.menuExit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCardStyleIsApplied() {
        start();
        // With no "bbs" value the card has square corners. "bbs" set to 2 gives rounded corners on
        // the next start.
        assertEquals(0f, MainActivity.webtcard.getRadius(), 0f);
        prefs.edit().putInt("bbs", 2).commit();
        start();
        assertTrue(MainActivity.webtcard.getRadius() > 0);
    }
}
