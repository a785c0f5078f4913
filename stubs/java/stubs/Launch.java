package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.lorsaza.activity.LorsazaActivity;
import com.lorsaza.lorsaza.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's launcher: starts the app's launcher activity under Robolectric (the
 * Android host here), with the CMS and LinkedIn stand-ins up, follows the splash to the main
 * screen and prints what that screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Lets the app's background work and the main looper run until the condition holds. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * Starts an activity while its background tasks wait, and lets them go once it is resumed: on a
     * device the screen is up well before the network answers.
     */
    public static <T extends Activity> T startBeforeNetwork(Class<T> type, Intent intent) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        T activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        return activity;
    }

    /** Gives the device its id, which every device has and the app's signed requests carry. */
    public static void device() {
        // Every run gives the same fixed id, whereas each real device has its own ANDROID_ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a2e9d3b7c41");
    }

    /** Starts the splash and returns the main screen that it opens. */
    public static LorsazaActivity start() throws InterruptedException {
        CmsStub.start();
        LinkedInStub.start();
        device();
        // The splash gets an intent with no ACTION_MAIN or CATEGORY_LAUNCHER, unlike a device
        // launcher, which sends both.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + splash.getClass().getSimpleName());
        runUntil(splash::isFinishing, 5000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        System.out.println("After the splash: " + main.getComponent().getClassName());
        return startBeforeNetwork(LorsazaActivity.class, main);
    }

    @Test
    public void launch() throws InterruptedException {
        LorsazaActivity activity = start();
        View home = activity.getFragmentManager().findFragmentByTag("0").getView();
        runUntil(() -> home.findViewById(com.lorsaza.lorsaza.R.id.lvLastVacaList).getVisibility() == View.VISIBLE, 10000);
        ActionBar bar = activity.getActionBar();
        System.out.println("Main screen: " + activity.getTitle() + ", " + bar.getTabCount() + " tabs:");
        for (int i = bar.getTabCount() - 1; i >= 0; i--) {
            bar.setSelectedNavigationItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  tab " + i + ": " + activity.getFragmentManager().findFragmentByTag(String.valueOf(i)).getClass().getSimpleName());
        }
        System.out.println("Home tab:");
        print(activity.getFragmentManager().findFragmentByTag("0").getView(), "  ");
        CmsStub.stop();
        LinkedInStub.stop();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof Spinner ? " [" + ((Spinner) view).getSelectedItem() + " of " + ((Spinner) view).getCount() + "]" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
