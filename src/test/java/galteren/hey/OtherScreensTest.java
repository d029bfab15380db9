/*
 * Tests the screens reached from MainActivity: Settings, the card style editor, the startup
 * command editor, history and the bookmark store in StarManager. Each test starts with fresh
 * preferences and a running MainActivity, because Settings opens from its menu and several screens
 * change MainActivity's static views or shared preferences. next() turns the intent the previous
 * screen fired into a running activity, so a test walks the same path a user does. click, answer
 * and press drive views and the latest AlertDialog, idling the main looper so that dialog
 * callbacks run before the assertions.
 */
package galteren.hey;

import static android.os.Looper.getMainLooper;
import static galteren.hey.MainActivityTest.loaded;
import static galteren.hey.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    SharedPreferences prefs;
    /**
     * Kept running for the whole test, since new tabs and the address bar are checked through its
     * static views after other screens act.
     */
    MainActivity main;

    @Before
    public void setUp() {
        prefs = MainActivityTest.freshPrefs();
        main = start();
    }

    /** MainActivity's menu, then Settings. */
    SettingActivity settings() {
        main.findViewById(R.id.webMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuSetting));
        return next(main, SettingActivity.class);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the previous screen started a different activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent passes along any extras it carries.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case. The
        // first match is clicked, so the label has to pick out the wanted view.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the dialog's click handling, which is posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    /** Types the text into the latest dialog's field and confirms. */
    static void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        // Items are compared by their toString, which is the shown text for these adapters.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i).toString());
        return items;
    }

    @Test
    public void settingsSaveHomeUaAndSearchEngine() {
        SettingActivity settings = settings();
        // The version name appears on the settings screen.
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.settingvname)).getText().toString());
        // Each of these settings opens a text dialog, and answering it stores the value. The
        // search prefix lands in "surl", and the home page and UA take effect in the next tab
        // MainActivity opens.
        click(settings, "主页");
        answer("https://home.example/");
        click(settings, "UA");
        answer("HeyAgent");
        click(settings, "搜索引擎");
        answer("https://s.example/?q=");
        assertEquals("https://s.example/?q=", prefs.getString("surl", null));

        MainActivity.webaddbutton.performClick();
        assertEquals("https://home.example/", loaded(MainActivity.webholder));
        assertEquals("HeyAgent", MainActivity.webholder.getSettings().getUserAgentString());
    }

    @Test
    public void aboutDialogAndFiveTapsOnTheBall() {
        SettingActivity settings = settings();
        click(settings, "关于");
        // The About dialog's message begins with the developer line.
        assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("开发者"));

        View ball = settings.findViewById(R.id.colorfullball);
        // Four taps on the ball leave the settings layout in place. The fifth replaces the content
        // view with a HeyWebView that loads a GIF.
        for (int i = 0; i < 4; i++) ball.performClick();
        assertNotNull(settings.findViewById(R.id.settingvname));
        ball.performClick();
        View content = ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof HeyWebView);
        assertEquals("http://browser-demo.example/heya.gif", loaded((HeyWebView) content));
    }

    @Test
    public void screensCloseOnUpAndBack() {
        // Each screen must finish both from the Up item, android.R.id.home, and from the Back key.
        List<Class<? extends Activity>> screens =
                List.of(SettingActivity.class, StyleEditActivity.class, LoadEditActivity.class, HistoryList.class);
        for (Class<? extends Activity> screen : screens) {
            Activity up = Robolectric.buildActivity(screen).setup().get();
            RoboMenuItem home = new RoboMenuItem(android.R.id.home);
            home.setTitle(up.getTitle());
            up.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
            assertTrue(screen.getName(), up.isFinishing());

            Activity back = Robolectric.buildActivity(screen).setup().get();
            back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.getName(), back.isFinishing());
        }
        // The default startup command list holds a single entry.
        assertEquals(List.of("显示书签"), List.of(LoadEditActivity.getArray()));
    }

    @Test
    public void styleEditorSavesTheCardStyle() {
        // Stored style 2 shows a rounded card in the editor.
        prefs.edit().putInt("bbs", 2).commit();
        SettingActivity settings = settings();
        click(settings, "定制");
        StyleEditActivity editor = next(settings, StyleEditActivity.class);
        CardView card = editor.findViewById(R.id.editwebtcard);
        assertTrue(card.getRadius() > 0);

        card.performClick();
        // Picking choice 1 and confirming stores 1 in "bbs", giving a flat white card. Picking
        // choice 2 and cancelling leaves "bbs" at 1.
        shadowOf(dialog()).clickOnItem(1);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, prefs.getInt("bbs", -1));
        assertEquals(0f, card.getRadius(), 0f);
        assertEquals(Color.WHITE, card.getCardBackgroundColor().getDefaultColor());

        card.performClick();
        shadowOf(dialog()).clickOnItem(2);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, prefs.getInt("bbs", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void styleEditorSetsTheBackground() {
        StyleEditActivity editor = Robolectric.buildActivity(StyleEditActivity.class).setup().get();
        View back = editor.findViewById(R.id.editback);
        back.setBackgroundColor(Color.BLUE);
        back.performClick();
        // Choice 0 resets the background to the fixed grey 0xFFEAEAEA.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(0xFFEAEAEA, ((ColorDrawable) back.getBackground()).getColor());

        back.performClick();
        shadowOf(dialog()).clickOnItem(1);
        // Choice 1 asks for content with request code 6, and the result comes back through
        // onActivityResult.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(6, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        // Builds a 4x4 red PNG and registers it with the shadow content resolver, so opening the
        // picked URI yields those bytes.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://images/picked");
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The picked image is copied to "back_hey" in the app's files directory and shown as a
        // bitmap background.
        assertTrue(new File(editor.getFilesDir(), "back_hey").exists());
        assertEquals(Color.RED, ((BitmapDrawable) back.getBackground()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void loadEditorListsAddsEditsAndDeletesCommands() {
        SettingActivity settings = settings();
        click(settings, "启动命令");
        LoadEditActivity editor = next(settings, LoadEditActivity.class);
        ListView list = editor.findViewById(R.id.list);
        assertEquals(List.of("显示书签"), items(list));

        Menu menu = shadowOf(editor).getOptionsMenu();
        MenuItem plus = null;
        for (int i = 0; i < menu.size(); i++) if ("+".equals(menu.getItem(i).getTitle())) plus = menu.getItem(i);
        // The "+" item's submenu entry 0 appends the new-tab command. menuloadeditgo asks for a
        // URL and appends it.
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, plus);
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, plus.getSubMenu().getItem(0));
        editor.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menuloadeditgo));
        answer("https://a.example/");
        assertEquals(List.of("显示书签", "新建页面", "https://a.example/"), items(list));

        // Clicking an entry edits it in a dialog. An empty answer deletes the entry and any other
        // text replaces it. A confirmed long click also deletes.
        shadowOf(list).performItemClick(0);
        answer("");
        assertEquals(List.of("新建页面", "https://a.example/"), items(list));
        shadowOf(list).performItemClick(0);
        answer("隐藏书签");
        assertEquals(List.of("隐藏书签", "https://a.example/"), items(list));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://a.example/"), items(list));
    }

    @Test
    public void historyListsOpensAndClears() {
        // History is stored as a count "hm" and entries "h0" to "h{hm-1}". With four entries the
        // list shows h1 to h3, leaving out h0.
        prefs.edit().putInt("hm", 4).putString("h0", "h0").putString("h1", "h1")
                .putString("h2", "h2").putString("h3", "h3").commit();
        HistoryList history = Robolectric.buildActivity(HistoryList.class).setup().get();
        ListView list = history.findViewById(R.id.historyListView);
        assertEquals(List.of("h1", "h2", "h3"), items(list));
        // Picking an entry closes history and puts that entry into MainActivity's open address bar
        // without loading it.
        shadowOf(list).performItemClick(1);
        assertTrue(history.isFinishing());
        assertEquals(View.VISIBLE, MainActivity.webeditlayout.getVisibility());
        assertEquals("h2", MainActivity.urlText.getText().toString());

        history = Robolectric.buildActivity(HistoryList.class).setup().get();
        // Confirming the clear dialog empties the list at once.
        click(history, "清空历史");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) history.findViewById(R.id.historyListView)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void starManagerAddsDeletesAndDrawsStars() {
        List<Map<String, Object>> stars = StarManager.getStarMap();
        // Each star image is drawn in code. Star 0 has white pixels and no black, star 1 has
        // black, and the pixel at (36, 4) of star 0 is its colour 0xFF4500 made opaque.
        assertTrue(hasPixel((Bitmap) stars.get(0).get("image"), Color.WHITE));
        assertFalse(hasPixel((Bitmap) stars.get(0).get("image"), Color.BLACK));
        assertTrue(hasPixel((Bitmap) stars.get(1).get("image"), Color.BLACK));
        assertEquals(0xFF4500 | 0xFF000000, ((Bitmap) stars.get(0).get("image")).getPixel(36, 4));

        // A star with empty text is not added: the list stays at three and a toast is shown.
        // delStar(3) on three stars leaves them as they were.
        StarManager.addStar("http://e.example/", "", 0x203040);
        assertEquals(3, StarManager.getStarMap().size());
        assertNotNull(ShadowToast.getLatestToast());
        StarManager.delStar(3);
        StarManager.addStar("http://d.example/", "丁", 0x0000FF);
        assertEquals(List.of("https://m.sogou.com/", "http://m.amap.com/", "http://www.coolapk.com", "http://d.example/"),
                List.of(StarManager.getStarUrlArray()));
        // Deleting index 1 shifts the later stars down, so the new star moves from index 3 to 2.
        StarManager.delStar(1);
        assertEquals(List.of("https://m.sogou.com/", "http://www.coolapk.com", "http://d.example/"),
                List.of(StarManager.getStarUrlArray()));
        assertEquals("丁", StarManager.getStarMap().get(2).get("text"));
        // A colour given without alpha, 0x0000FF, is drawn opaque as 0xFF0000FF.
        assertEquals(0xFF0000FF, ((Bitmap) StarManager.getStarMap().get(2).get("image")).getPixel(36, 4));
    }

    static boolean hasPixel(Bitmap bitmap, int color) {
        // Scans every pixel and stops at the first match.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == color) return true;
        return false;
    }
}
