/*
 * Drives an Android app under Robolectric from system properties: run() launches one activity,
 * replays the scripted steps, then prints the shown view tree and saves a PNG of the screen.
 * Activities live in a stack of controllers, and the stopped set marks the ones another activity
 * covers. waitFor() moves the paused main looper forward in slices. After each slice, follow()
 * plays the system's part: it starts requested activities and services, grants permissions, logs
 * toasts and drops finished activities. drawFrame() then paints each window. Views are found
 * through WindowManagerGlobal's window lists, read by reflection, searching from the topmost shown
 * window down.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity (or the activity named in the
 * system property "start", with the string extras of "extras", k=v separated by ','), on the device that the
 * property "qualifiers" describes (e.g. xlarge-land), applies the steps given in the system property "steps"
 * (separated by ';': tap:ID_OR_TEXT, type:ID=TEXT, say:ID=TEXT, answer, back, wait:MS), then prints every visible
 * view of every window (id, class, text) and writes the screen to host-out/screen.png.
 * The app's own classes are instrumented so that their System.currentTimeMillis() reads the looper's clock, which
 * starts at the wall clock's time and moves with the waits.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.melnodex")
public class AppHost {
    /**
     * Two whole numbers joined by ×, x, X or * with optional spaces. For "7 × 8" the groups are 7
     * and 8, and the answer step then taps the view whose text is exactly "56".
     */
    private static final Pattern PRODUCT = Pattern.compile("(\\d+)\\s*[×xX*]\\s*(\\d+)");

    /**
     * Controllers in launch order, so the last one is the top activity; follow() removes finished
     * ones.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities stopped because a later one covers them. follow() uses this set to decide whether
     * a finishing activity still needs pause and stop, and whether the one below must be
     * restarted.
     */
    private final Set<Activity> stopped = new HashSet<>();
    /**
     * One instance per component, so repeated starts go to the same service object.
     */
    private final Map<ComponentName, Service> services = new HashMap<>();
    /**
     * Permission requests already granted, so a request the shadow keeps reporting as the last one
     * is answered only once.
     */
    private final Set<Object> answered = new HashSet<>();
    /**
     * How many of the application's shown toasts have been printed; it is also the index of the
     * next one to print.
     */
    private int toastsShown;
    /**
     * Incremented before each onStartCommand, so the first start id is 1.
     */
    private int startId;
    /**
     * Reused between frames and reallocated only when the display size changes.
     */
    private Bitmap frame;

    @Test
    public void run() throws Exception {
        // Set before any activity starts, so binds made while launching already reach the real
        // service.
        System.setProperty("robolectric.bindRealServices", "true");
        // The MediaPlayer shadow asks mediaInfo() for the length of each data source.
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        // Moves the looper clock forward by the gap between wall time and uptime. For example,
        // with uptime 100 and wall time 5000 it advances 4900, so uptimeMillis then reads 5000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
        String qualifiers = System.getProperty("qualifiers", "");
        // An empty property keeps Robolectric's default device.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        String first = System.getProperty("start", "");
        // Without "start", the package's launcher intent is used; "start" must be a fully
        // qualified activity class name.
        Intent launch = first.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, first);
        // getLaunchIntentForPackage returns null when no activity has the launcher category.
        if (launch == null) throw new AssertionError("the manifest names no launcher activity");
        for (String kv : System.getProperty("extras", "").split(",")) {
            // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Pieces without
            // '=' are ignored, and that includes the empty string you get when the property is
            // unset.
            if (kv.contains("=")) launch.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        start(launch);
        // Gives the first screen a second of looper time, with its frames and follow-ups, before
        // any step runs.
        waitFor(1000);
        String steps = System.getProperty("steps", "");
        try {
            // An unset property splits to a single empty string, which the next check skips.
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("== step " + step);
                apply(step);
                waitFor(500);
            }
        } finally {
            print();
            // The default directory "host-out" is relative to the working directory.
            screenshot(new File(System.getProperty("out", "host-out"), "screen.png"));
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        // The component is never null here: run() sets a class name or uses the launcher intent,
        // and follow() passes only intents that name a component.
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The message points at the README section on classes left out of the build.
            throw new AssertionError(name + " is not in the build yet (README: Left out)");
        }
        System.out.println("== start " + name);
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Only a live top, neither finishing nor already stopped, is paused before the new
        // activity and stopped after it. This gives the device order: pause old, create and resume
        // new, stop old.
        boolean covers = below != null && !below.get().isFinishing() && !stopped.contains(below.get());
        if (covers) below.pause();
        // setup() takes the new activity through create, start, resume and makes it visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (covers) stop(below);
    }

    /** Stops an activity that another covers; as on a device, its window is no longer visible. */
    private void stop(ActivityController<? extends Activity> c) {
        c.stop();
        stopped.add(c.get());
        // An invisible decor view makes isShown() false, so find, print, drawFrame and the
        // screenshot all skip this window.
        c.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    private void apply(String step) {
        if (step.equals("back")) {
            View root = topRoot();
            if (root != null) {
                // Sends down then up to the topmost shown window, like a physical key press; if no
                // window is shown, the step does nothing.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (step.startsWith("wait:")) {
            // The rest must be a whole number of milliseconds, or parseLong throws.
            waitFor(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("tap:")) {
            tap(find(step.substring(4)), step);
        } else if (step.startsWith("type:")) {
            // The split limit of 2 keeps later '=' in the text, so "type:name=a=b" types "a=b";
            // with no '=', the field is cleared.
            String[] kv = step.substring(5).split("=", 2);
            View v = find(kv[0]);
            // find() returns null on no match, and null fails instanceof, so a missing view gets
            // this error too.
            if (!(v instanceof EditText)) throw new AssertionError("no text field: " + kv[0]);
            ((EditText) v).setText(kv.length > 1 ? kv[1] : "");
        } else if (step.startsWith("say:")) {
            String[] kv = step.substring(4).split("=", 2);
            say(kv[0], kv.length > 1 ? kv[1] : "");
        } else if (step.equals("answer")) {
            // Takes the first shown TextView whose text holds a product, searching the topmost
            // window first.
            View q = find(v -> v instanceof TextView && PRODUCT.matcher(((TextView) v).getText()).find());
            if (q == null) throw new AssertionError("no question on screen");
            Matcher m = PRODUCT.matcher(((TextView) q).getText());
            // find() succeeds here because q was chosen by the same pattern.
            m.find();
            String product = String.valueOf(Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)));
            System.out.println("== answer " + product);
            // If no view shows the product, find() returns null and tap() reports it.
            tap(find(product), step);
        } else {
            throw new AssertionError("unknown step: " + step);
        }
    }

    /** A finger on the view: the nearest clickable view up from it takes the click, or else the list cell it is in. */
    private void tap(View v, String step) {
        // Climbs while the view is not clickable, its parent is not a list, and its parent is a
        // view. For example, a label inside a clickable row stops at the row. The climb also stops
        // at the window root, whose parent is not a View.
        while (v != null && !v.isClickable() && !(v.getParent() instanceof AdapterView)
                && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) throw new AssertionError("no view to tap: " + step);
        // A non-clickable list cell is clicked through the list with its position and item id.
        // Anything else gets performClick(), even a root reached without finding a clickable view.
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** Push to talk: presses and holds the view, releases it, and the platform recogniser hears the text. */
    private void say(String key, String text) {
        // Presses at most twice and stops as soon as a recogniser exists. The latest recogniser is
        // kept across the whole run, so one created earlier means no press at all.
        for (int press = 0; press < 2 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == null; press++) {
            View v = find(key);
            if (v == null) throw new AssertionError("no view to press: " + key);
            touch(v, MotionEvent.ACTION_DOWN);
            // The press is held for a second of looper time, with frames and follow-ups, before
            // release.
            waitFor(1000);
            touch(v, MotionEvent.ACTION_UP);
            waitFor(200);
        }
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        if (recognizer == null) throw new AssertionError("pressing " + key + " started no speech recognition");
        Bundle results = new Bundle();
        // A single hypothesis: the text to be heard.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        ((ShadowSpeechRecognizer) Shadow.extract(recognizer)).triggerOnResults(results);
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch is at the view's centre in its own coordinates; down time and event time are
        // both now, with no meta keys.
        MotionEvent e = MotionEvent.obtain(now, now, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // The event returns to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    /**
     * Runs the main looper for ms of its clock, drawing a frame after each slice as the device does, and giving
     * background threads real time between slices.
     */
    private void waitFor(long ms) {
        // Slices are at least 100 ms and grow to ms/200 for long waits: 500 gives 5 slices of 100,
        // and 60000 gives 200 slices of 300. The total rounds up to whole slices, so 250 runs 300
        // ms, and 0 runs none.
        long slice = Math.max(100, ms / 200);
        for (long t = 0; t < ms; t += slice) {
            try {
                // The 20 ms of real time let worker threads post their results before the looper
                // runs; an interrupt is kept as the thread's flag.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Advances the looper clock by the slice and runs every message that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
            follow();
            drawFrame();
        }
    }

    /**
     * Does what the system does between frames: starts the activities and services the app started, answers its
     * permission requests as a user who allows them, shows its toasts, and drops the finished activities.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Drains every queued activity start. Intents without a component have no class to build
        // and are dropped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) start(next);
        }
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        Activity top = top();
        // Only the top activity's latest request is considered in each slice.
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && answered.add(request)) {
            System.out.println("== permission allowed " + String.join(",", request.requestedPermissions));
            // Grants at the application level first, so later permission checks also pass.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            // Every requested permission is reported as granted.
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast's text is read from a field of its shadow by reflection; only toasts not
            // yet printed are read.
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text");
            System.out.println("== toast " + text);
        }
        // Walks from the top down, so removing index i never shifts entries still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                stack.remove(i);
                // A stopped activity needs only destroy; a live one first goes through pause and
                // stop.
                if (stopped.remove(c.get())) {
                    c.destroy();
                } else {
                    c.pause().stop().destroy();
                }
                // i equal to the new size means the removed activity was the top. If the one now
                // on top was stopped under it, its window is shown again and it is restarted and
                // resumed. For stack [A, B] with B finishing, A comes back.
                if (i == stack.size() && i > 0 && stopped.remove(top())) {
                    top().getWindow().getDecorView().setVisibility(View.VISIBLE);
                    stack.get(i - 1).restart().resume();
                }
            }
        }
    }

    /**
     * A service the app started: created once (or the instance that a bind created), then given the start command,
     * as the system does. Binding goes to the real service (robolectric.bindRealServices, set in run()).
     */
    private void startService(Intent intent) {
        ComponentName name = intent.getComponent();
        // Intents without a component are skipped.
        if (name == null) return;
        Service service = services.get(name);
        if (service == null) {
            // If a bind already created the service, that instance gets the start, so bind and
            // start share one object.
            service = boundService(name);
            if (service == null) {
                try {
                    // create() runs only onCreate; the start command follows below.
                    service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                            intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(name.getClassName() + " is not in the build");
                }
            }
            services.put(name, service);
            System.out.println("== service " + name.getClassName());
        }
        // Flags are 0, and start ids run 1, 2, 3 across all services.
        service.onStartCommand(intent, 0, ++startId);
    }
    /**
     * What the device's media framework reads from a source before it plays: the length of a WAV stream from its
     * header (the content server's media are WAV); other sources play for a minute.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // The source's private field is read by reflection; a null value becomes the string
        // "null", which then fails to open.
        String path = String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource"));
        int duration = 60000;
        // A value with a URL scheme is read as a stream, anything else as a file path.
        try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
            // Reads up to 44 bytes, the size of a basic WAV header, in little-endian order.
            ByteBuffer head = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            // A shorter read, or tags at offsets 0 and 8 that do not mark WAV, keeps the
            // one-minute default.
            if (head.limit() == 44 && head.getInt(0) == 0x46464952 && head.getInt(8) == 0x45564157) {
                // Data length at offset 40 times 1000, divided by the byte rate at offset 28. For
                // example, 441000 bytes at 88200 bytes per second gives 5000 ms. The long product
                // keeps large lengths from overflowing before the division.
                duration = (int) (head.getInt(40) * 1000L / head.getInt(28));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("== media " + path + " can't be read: " + e);
            // Any read failure ends here, including a missing file, a bad URL, or a byte rate of
            // 0, which makes the division throw.
            return new ShadowMediaPlayer.MediaInfo(0, -1);
        }
        return new ShadowMediaPlayer.MediaInfo(duration, 0);
    }

    /** The service instance that binding to this component created, if any (Robolectric keeps it in its records). */
    private static Service boundService(ComponentName name) {
        Object shadow = Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        // Walks private Robolectric fields, realBoundServices and then records, which is a map
        // keyed by component; a lookup failure throws.
        Map<?, ?> records = ReflectionHelpers.getField(ReflectionHelpers.getField(shadow, "realBoundServices"), "records");
        Object record = records.get(name);
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    /** Draws each window as the device does every frame (scrollers and pagers move on in computeScroll). */
    private void drawFrame() {
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // A size change, such as rotating through qualifiers, gets a new bitmap; otherwise the old
        // one is drawn over.
        if (frame == null || frame.getWidth() != dm.widthPixels || frame.getHeight() != dm.heightPixels) {
            frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frame);
        // Windows are drawn in list order, so later windows paint over earlier ones; hidden
        // windows are skipped.
        for (View root : AppHost.<View>windows("mViews")) {
            if (root.isShown()) root.draw(canvas);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The view with this id name or text, looked up from the topmost window down. */
    /** The view with this id name or text; KEY@N is the N-th such view on screen, in layout order. */
    private View find(String key) {
        // Only an '@' after the first character splits off N, counted from 1. "Start@2" looks for
        // "Start" and lets the first match pass. A non-number after '@' makes parseInt throw.
        int at = key.lastIndexOf('@');
        int[] skip = {at > 0 ? Integer.parseInt(key.substring(at + 1)) - 1 : 0};
        String name = at > 0 ? key.substring(0, at) : key;
        // The counter goes down only for views whose id name or exact text matches, because &&
        // stops before it on a mismatch. It is held in an array so the lambda can change it.
        return find(v -> (name.equals(idName(v)) || (v instanceof TextView && name.contentEquals(((TextView) v).getText())))
                && skip[0]-- == 0);
    }

    /** The first shown view that matches, looked up from the topmost window down. */
    private static View find(Predicate<View> match) {
        // Windows are searched from the last, the topmost, down, and hidden windows are skipped.
        List<View> roots = windows("mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = roots.get(i).isShown() ? find(roots.get(i), match) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View v, Predicate<View> match) {
        // isShown() also checks ancestors, so a hidden subtree is cut off whole.
        if (!v.isShown()) return null;
        // A parent is tested before its children, so a matching container wins over matching views
        // inside it.
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> windows(String field) {
        try {
            // WindowManagerGlobal is a hidden platform class, so both the instance and the field
            // are reached by reflection.
            Class<?> c = Class.forName("android.view.WindowManagerGlobal");
            Object global = c.getMethod("getInstance").invoke(null);
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            // Returns a copy, so windows added or removed during a search or draw do not disturb
            // the loop. "mViews" and "mParams" are parallel lists.
            return new ArrayList<>((List<T>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private View topRoot() {
        List<View> roots = windows("mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            // The topmost shown window takes the back key.
            if (roots.get(i).isShown()) return roots.get(i);
        }
        return null;
    }

    private void print() {
        Activity top = top();
        // Names the top of the stack, even when it is finishing.
        System.out.println("== screen: " + (top == null ? "none" : top.getClass().getName()));
        for (View root : AppHost.<View>windows("mViews")) {
            if (!root.isShown()) continue;
            System.out.println("-- window " + root.getClass().getSimpleName());
            print(root, "  ");
        }
    }

    private void print(View v, String indent) {
        // Views that are not VISIBLE, or have no part on screen, are left out with all their
        // children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
        String id = idName(v);
        // Views without a resource name print no id.
        if (id != null) line.append(" #").append(id);
        // Empty text is left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View v) {
        // Ids without a package byte in the top 8 bits, such as ones from View.generateViewId(),
        // have no resource entry.
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void screenshot(File file) throws Exception {
        android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // A fresh bitmap, so this image is independent of the frame bitmap.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        List<View> roots = windows("mViews");
        // Indexed together with roots, so params.get(i) belongs to roots.get(i).
        List<WindowManager.LayoutParams> params = windows("mParams");
        Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i);
            if (!root.isShown()) continue;
            WindowManager.LayoutParams lp = params.get(i);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Darkens everything drawn so far. For example, dimAmount 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect();
            // Gravity 0 is treated as top-start. The window's size is placed on the screen with
            // its x and y offsets; a 600×400 centred window on 1080×1920 lands at 240, 760.
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity,
                    root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
            // save and restore keep each window's translation from moving the next one.
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        // The file is always built with a parent directory, so getParentFile() is not null.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + file.getAbsolutePath());
    }
}
