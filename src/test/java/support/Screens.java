package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Follows the screens the SDK opens: Robolectric only records a started activity, so the next one
 * is launched here as the system would.
 */
public class Screens {

    /** Launches the activity started last, or returns null when none was started. */
    public static ActivityController<? extends Activity> launchNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment on screen in the SDK activity. */
    public static Fragment top(Activity activity) {
        idle();
        Fragment top = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                top = fragment;
            }
        }
        return top;
    }

    /** Finishing activities are destroyed, as the system does once they are gone. */
    public static void destroyIfFinishing(ActivityController<? extends Activity> controller) {
        idle();
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }
}
