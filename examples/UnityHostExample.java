/*
 * Plays a script of Unity's calls against the SDK under Robolectric and prints what each one does
 * to the screen. Robolectric does not drive activities that are started during the run. The class
 * therefore keeps its own stack of activity controllers, and settle moves activities through their
 * lifecycle as Screens reports new launches and as activities finish. Each script line goes
 * through step: call resolves bridge methods by reflection and converts the text arguments, while
 * click, back and idle act on the current screen. Failures are printed and the script goes on.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quadavio.webviewPlugin.WebviewLoader;
import com.taltator.sdk.bridge.TaltatorSdkUnityBridge;
import com.u8.sdk.U8UnityContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.AnnounceVersionServer;
import server.SdkServer;
import support.Screens;

/**
 * The README's start command: does Unity's part and no more, under Robolectric. Starts the stand-in
 * servers (SDK server on 18095, announcement versions on 18096), launches U8UnityContext, then runs
 * Unity's calls from the file named by -Dinput, one per line, on the main thread:
 *   TaltatorSdkUnityBridge.method arg|arg|...   (or WebviewLoader.method ...; the game activity is
 *                                                passed where the method takes one)
 *   click view_id_name    back    idle milliseconds    # comment
 * Every UnitySendMessage is printed by the Unity stand-in; after each line the screen is printed.
 * Run: mvn -q test -Dtest=UnityHostExample -Dinput=examples/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Stack of live screens. peek() is the activity now in front; peekLast() is the first one,
     * U8UnityContext, which stays at the bottom.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // Without -Dinput, the script examples/unity-calls.txt is read.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("input", "examples/unity-calls.txt")));
        SdkServer sdkServer = new SdkServer(18095);
        AnnounceVersionServer versionServer = new AnnounceVersionServer(18096);
        versionServer.setVersion("/ann/notice", "3");
        try {
            // setup() takes the game activity through create, start and resume, making it the
            // bottom of the stack.
            screens.push(Robolectric.buildActivity(U8UnityContext.class).setup());
            // Lets start-up work and any screen launched during it settle before the first screen
            // is printed.
            settle(300);
            printScreen();
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Reflection wraps whatever the called method throws in InvocationTargetException,
                // so its cause is printed; the loop then continues with the next line.
                try {
                    step(line);
                } catch (Exception e) {
                    System.out.println("  failed: " + (e instanceof InvocationTargetException ? e.getCause() : e));
                }
                settle(300);
                printScreen();
            }
        } finally {
            sdkServer.stop();
            versionServer.stop();
        }
    }

    private void step(String line) throws Exception {
        // Splits into at most two parts: the command word and the untouched rest. For example,
        // "click btn_ok" gives ["click", "btn_ok"], and "back" gives ["back"] with rest "".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click":
                View view = findView(rest);
                if (view == null) {
                    System.out.println("  no view " + rest + " on screen");
                } else {
                    view.performClick();
                }
                break;
            case "back":
                Dialog dialog = topDialog();
                // A showing dialog sits above the activity, so it gets the back key first.
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    screens.peek().get().onBackPressed();
                }
                break;
            case "idle":
                // A missing or non-numeric count throws NumberFormatException, which run reports
                // as a failed line.
                long ms = Long.parseLong(rest);
                settle(ms);
                // settle spends ms of wall-clock time processing screens; idleFor then advances
                // the main looper's clock by ms as well, so delayed messages due within that span
                // run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                break;
            default:
                // The limit -1 keeps trailing empty strings, so "a||" yields three arguments: "a",
                // "" and "". An empty rest yields zero arguments rather than one empty string.
                call(words[0], rest.isEmpty() ? new String[0] : rest.split("\\|", -1));
        }
    }

    /** Class.method with Unity's text arguments, converted to the method's parameter types. */
    private void call(String target, String[] args) throws Exception {
        // The text before the last dot is the class and the text after it is the method;
        // "WebviewLoader.openWebview" gives class "WebviewLoader" and method "openWebview". Only
        // the two short names are mapped; any other class needs its fully qualified name for
        // Class.forName.
        String className = target.substring(0, target.lastIndexOf('.'));
        String methodName = target.substring(target.lastIndexOf('.') + 1);
        Class<?> type = className.equals("WebviewLoader") ? WebviewLoader.class
                : className.equals("TaltatorSdkUnityBridge") ? TaltatorSdkUnityBridge.class : Class.forName(className);
        // The bottom screen is passed as the activity argument, even when another screen is in
        // front.
        Activity game = screens.peekLast().get();
        // getMethods lists public methods, inherited ones included, in no particular order. The
        // first one whose name and argument count fit is invoked, so among overloads with the same
        // count the choice is not fixed.
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Only a first parameter of exactly type Activity is filled in automatically; a
            // Context or Activity-subclass parameter must come from the script.
            boolean takesActivity = params.length > 0 && params[0] == Activity.class;
            // For example, openWebview takes an Activity plus five strings, so its line needs five
            // |-separated values.
            if (!method.getName().equals(methodName) || params.length != args.length + (takesActivity ? 1 : 0)) {
                continue;
            }
            Object[] values = new Object[params.length];
            int offset = takesActivity ? 1 : 0;
            if (takesActivity) {
                values[0] = game;
            }
            for (int i = 0; i < args.length; i++) {
                Class<?> p = params[i + offset];
                // Only int, double and boolean are converted; every other parameter gets the raw
                // string. Boolean.parseBoolean gives false for anything other than "true" in any
                // case, and a bad number throws, which run reports.
                values[i + offset] = p == int.class ? Integer.parseInt(args[i]) : p == double.class ? Double.parseDouble(args[i])
                        : p == boolean.class ? Boolean.parseBoolean(args[i]) : args[i];
            }
            // Instance methods are called on the object returned by the class's static
            // getInstance(); a class without one throws NoSuchMethodException, which run reports.
            Object owner = Modifier.isStatic(method.getModifiers()) ? null : type.getMethod("getInstance").invoke(null);
            Object result = method.invoke(owner, values);
            // Void methods print nothing; a null return prints "= null".
            if (method.getReturnType() != void.class) {
                System.out.println("  = " + result);
            }
            return;
        }
        // Reached only when no public method has both the name and the argument count.
        System.out.println("  no method " + target + " with " + args.length + " arguments");
    }

    /**
     * Runs the main looper for ms and does the system's part: an activity started over another pauses
     * and stops the one beneath; a finished one is paused, the one beneath resumes, then it is destroyed.
     */
    private void settle(long ms) throws Exception {
        // The do-while runs at least one pass even for ms = 0. Each pass sleeps 20 ms, so
        // settle(300) makes about 15 passes.
        long end = System.currentTimeMillis() + ms;
        do {
            Screens.idle();
            ActivityController<? extends Activity> started;
            // Each newly started controller goes on top, and the one that was in front is paused
            // and stopped.
            while ((started = Screens.launchNext()) != null) {
                ActivityController<? extends Activity> beneath = screens.peek();
                screens.push(started);
                beneath.pause().stop();
            }
            // The size > 1 test keeps the bottom game activity on the stack even if it is
            // finishing.
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                ActivityController<? extends Activity> finished = screens.pop().pause();
                screens.peek().restart().resume();
                finished.stop().destroy();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Of the dialogs shown so far, the last one still showing counts as the top; the result is
     * null when none is showing.
     */
    private static Dialog topDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private View findView(String name) {
        Activity activity = screens.peek().get();
        // getIdentifier returns 0 for an unknown name; the lookup then falls back to the
        // framework's "android" ids, such as those of AlertDialog buttons.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        Dialog dialog = topDialog();
        // The dialog is searched first because it covers the activity; the activity is searched
        // only if the dialog lacks the view.
        View view = dialog != null ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private void printScreen() {
        Activity activity = screens.peek().get();
        StringBuilder screen = new StringBuilder("  screen: " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            // Appends the simple class name of the fragment that Screens.top returns, if any.
            Fragment top = Screens.top(activity);
            if (top != null) {
                screen.append(" > ").append(top.getClass().getSimpleName());
            }
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            screen.append(" + dialog ").append(dialog.getClass().getSimpleName());
            // The tip text is looked up by the id name tv_tip_text in the activity's package and
            // appended only when that view is a TextView.
            View text = dialog.findViewById(activity.getResources().getIdentifier("tv_tip_text", "id", activity.getPackageName()));
            if (text instanceof TextView) {
                screen.append(": ").append(((TextView) text).getText());
            }
        }
        System.out.println(screen);
    }
}
