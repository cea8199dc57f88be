/*
 * Launches the app the way a home screen would and checks the main screen's buttons. The package
 * manager supplies the launch intent, and whatever activity it names is built. Button 1 starts the
 * employee scan, buttons 3 and 4 start VIEW intents for web pages, back does not close the screen,
 * and a long press on button 2 does. launch is package-visible and is reused by InspectionFlowTest
 * before each test.
 */
package jp.norroza.kenpincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the launcher that the manifest names opens the main screen, and its four buttons
 * work. Run alone, it is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens the activity that the manifest names as MAIN/LAUNCHER, as a home screen would. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void launcherOpensMainScreenWhoseButtonsWork() throws Exception {
        Activity main = launch();
        ShadowActivity shadow = shadowOf(main);
        // The launcher must resolve to MainActivity, the screen the flow tests drive.
        assertEquals(MainActivity.class, main.getClass());

        main.findViewById(R.id.buttonMain1).performClick();
        assertEquals(EmpNoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.buttonMain3).performClick();
        Intent homepage = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, homepage.getAction());
        // The page is checked by its exact URI, so any change to the link in the app must be made
        // here too.
        assertEquals(Uri.parse("http://www.vendor.example/"), homepage.getData());

        main.findViewById(R.id.buttonMain4).performClick();
        Intent library = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, library.getAction());
        assertEquals(Uri.parse("https://github.com/zxing"), library.getData());

        main.onBackPressed();
        // Back alone is ignored. Leaving the app takes the long press on buttonMain2 below.
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.buttonMain2).performLongClick());
        assertTrue(main.isFinishing());
    }
}
