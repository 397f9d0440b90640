/*
 * Drives the lock screen through its first-start, unlock and change-password flows, and checks
 * that each mistake shows its toast and opens nothing. launch() starts whatever activity the
 * manifest marks as launcher, optionally with extras such as ischange. submit() fills the three
 * password fields, clicks submit and returns the intent that was started, if any. Preferences
 * written by one launch are read by the next within the same test, which is how a stored password
 * carries over.
 */
package com.renvivel.hotstoryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The lock screen, started as Android starts the app: the launcher activity of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The launch intent comes from the package manager, so the test follows the manifest rather
     * than naming a class; extras are copied onto it before the activity is created, started and
     * resumed.
     */
    static Activity launch(Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtras(extras);
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static Activity launch() throws Exception {
        return launch(new Intent());
    }

    /** Fills the fields and submits; returns the intent of the activity that the lock screen started, if any. */
    static Intent submit(Activity activity, String oldPass, String pass, String confirmPass) {
        ((EditText) activity.findViewById(R.id.oldpass)).setText(oldPass);
        ((EditText) activity.findViewById(R.id.pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.cpass)).setText(confirmPass);
        activity.findViewById(R.id.submit).performClick();
        // Idles so that work posted by the click has run before the started intent is read; null
        // means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent assertOpensHome(Activity activity, String oldPass, String pass, String confirmPass) {
        Intent home = submit(activity, oldPass, pass, confirmPass);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A successful submit both starts HomeActivity and finishes the lock screen.
        assertTrue(activity.isFinishing());
        return home;
    }

    @Test
    public void firstStartSetsThePasswordAndOpensHome() throws Exception {
        Activity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.oldpass).getVisibility());
        Intent home = assertOpensHome(activity, "", "1234", "1234");
        // The password is stored as a digest, never as typed.
        assertFalse(activity.getPreferences(0).getAll().toString().contains("1234"));
        HomeActivity started = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertEquals("HOT STORIES", started.getSupportActionBar().getTitle());
    }

    @Test
    public void storedPasswordUnlocks() throws Exception {
        assertOpensHome(launch(), "", "1234", "1234");
        Activity activity = launch();
        EditText pass = activity.findViewById(R.id.pass);
        // Once a password is stored, the screen asks only for that password: the hint changes and
        // the confirm field is hidden, so an empty confirm passes.
        assertEquals("ENTER PASSWORD", pass.getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cpass).getVisibility());
        assertOpensHome(activity, "", "1234", "");
    }

    @Test
    public void changeStoresTheNewPassword() throws Exception {
        assertOpensHome(launch(), "", "1234", "1234");
        Intent change = new Intent().putExtra("ischange", true);
        Activity activity = launch(change);
        // With ischange set, the old-password and confirm fields are shown; after 1234 is replaced
        // by 5678, a plain launch unlocks with 5678.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.oldpass).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cpass).getVisibility());
        assertOpensHome(activity, "1234", "5678", "5678");
        assertOpensHome(launch(), "", "5678", "");
    }

    @Test
    public void mistakesShowTheirToastAndOpenNothing() throws Exception {
        Activity first = launch();
        assertMistake(first, "", "", "", "Enter valid Password");
        assertMistake(first, "", "1234", "4321", "Confirm Password does not matched");
        assertOpensHome(first, "", "1234", "1234");

        // A wrong stored password gets the same toast as an empty one.
        assertMistake(launch(), "", "9999", "", "Enter valid Password");

        Activity change = launch(new Intent().putExtra("ischange", true));
        assertMistake(change, "9999", "5678", "5678", "Password does not matched with old Password");
        assertMistake(change, "1234", "5678", "8765", "Confirm Password does not matched");
        // Neither failed change stored anything, so 1234 still unlocks.
        assertOpensHome(launch(), "", "1234", "");
    }

    private static void assertMistake(Activity activity, String oldPass, String pass, String confirmPass, String toast) {
        assertNull(submit(activity, oldPass, pass, confirmPass));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A mistake leaves the lock screen open and starts nothing.
        assertFalse(activity.isFinishing());
    }
}
