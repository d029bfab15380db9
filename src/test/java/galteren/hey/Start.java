package galteren.hey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the app's host. It starts the manifest's launcher activity as a
 * phone's launcher would, prints what the screen shows, then, for each line of standard input,
 * taps the title, types the line into the address bar, presses Enter and prints the URL that the
 * tab loads. Its name keeps surefire from running it as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // Running through JUnit lets the Robolectric runner set up the Android sandbox that launch
        // needs.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status is 1 if launch failed or threw.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null if the manifest has no launcher activity, which then fails just below.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // These reads use MainActivity's static views, so the launcher must have started a
        // MainActivity.
        System.out.println("loads: " + shadowOf(MainActivity.webholder).getLastLoadedUrl());
        System.out.println("title: " + MainActivity.webtitle.getText());
        System.out.println("tabs: " + ((TextView) activity.findViewById(R.id.webmultitext)).getText());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Runs once per line, empty lines included, until input ends.
        for (String line; (line = in.readLine()) != null; ) {
            // Opens the address bar first, as a tap on the title would.
            MainActivity.OnTitleClick();
            enter(line);
            System.out.println("loads: " + shadowOf(MainActivity.webholder).getLastLoadedUrl());
        }
    }

    /** Types the text into the address bar and presses Enter. */
    static void enter(String text) {
        MainActivity.urlText.setText(text);
        MainActivity.urlText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        MainActivity.urlText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }
}
