/* The Robolectric host (Android's part, not the program's): starts the fleet-server stand-in on 127.0.0.1, launches the
 * manifest's launcher activity as Android would, follows every activity and service the program starts, and plays steps
 * as a person would. Used by Start (a steps file) and by the tests. */
package net.renvonia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.renvonia.host.server.FleetServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class Host {
	/** An activity on the back stack: state 0 created, 1 resumed, 2 paused, 3 stopped. */
	static final class Rec {
		final ActivityController<? extends Activity> c;
		final Activity a, starter;
		final Intent intent;
		final int request;
		int state;
		ShadowActivity.PermissionsRequest answered;

		Rec(ActivityController<? extends Activity> c, Activity starter, Intent intent, int request) {
			this.c = c;
			this.a = c.get();
			this.starter = starter;
			this.intent = intent;
			this.request = request;
		}
	}

	private final List<Rec> stack = new ArrayList<>();
	private final Map<String, String> vars = new HashMap<>();
	private Application app;
	private ShadowApplication sa;
	private int toasts, startId;

	public final FleetServer server = new FleetServer();
	/** Intents that went to other apps (none here answers them), oldest first. */
	public final List<Intent> left = new ArrayList<>();
	/** Android's runtime ("dangerous") permissions: granted only when the app asks and the user allows. */
	private static final List<String> RUNTIME = java.util.Arrays.asList("CAMERA", "RECORD_AUDIO", "READ_EXTERNAL_STORAGE",
			"WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE", "CALL_PHONE", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION",
			"ACCESS_BACKGROUND_LOCATION", "POST_NOTIFICATIONS", "READ_CONTACTS", "READ_MEDIA_IMAGES", "READ_MEDIA_VIDEO");
	/** The login server's port, where the app asks "3/22" for the web port when no port is typed. */
	private static final int LOGIN_SVR_PORT = 6605;
	private final boolean allow;
	private List<String> manifest = new ArrayList<>();
	private Bitmap frame;
	private View pressed;

	/** Starts the server stand-in and the launcher, as a user who allows what the app asks. */
	public Host() throws Exception {
		this(true);
	}

	/** Same, as a user who allows (or denies) the permissions the app asks at run time. */
	public Host(boolean allowPermissions) throws Exception {
		allow = allowPermissions;
		if (System.getProperty("jdk.net.hosts.file") == null) { // taken at the JVM's first name lookup: the build's argLine sets it too
			System.setProperty("jdk.net.hosts.file", new File("stubs/host/hosts").getAbsolutePath());
		}
		vars.put("host", "127.0.0.1");
		vars.put("server", "127.0.0.1:" + server.start(0));
		System.out.println("server stand-in on " + vars.get("server"));
		// the geocoders' ports (stubs/host/hosts names them 127.0.0.1); when taken, an earlier stand-in answers them
		if (!server.listenAlso(80) | !GeoTls.listen(server)) {
			System.out.println("  (geocoder port 80 or 443 taken: another stand-in answers)");
		}
		System.setProperty("standin.push.server", "http://" + vars.get("server") + "/"); // the push SDK stand-ins' cloud
		app = RuntimeEnvironment.getApplication();
		sa = shadowOf(app);
		PackageManager pm = app.getPackageManager();
		String[] perms = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (perms != null) {
			manifest = java.util.Arrays.asList(perms);
		}
		for (String p : manifest) {
			if (!RUNTIME.contains(p.substring(p.lastIndexOf('.') + 1))) {
				sa.grantPermissions(p);
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HostDevice.setUp(app);
		Intent q = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ActivityInfo ai = pm.queryIntentActivities(q, 0).get(0).activityInfo;
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(ai.packageName, ai.name)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), null, -1);
		follow();
	}

	/** Plays steps, one a line (see README); false when no activity is left. */
	public boolean run(String... lines) throws Exception {
		for (String line : lines) {
			line = line.replaceFirst("\\s+#\\s.*$", "").trim(); // a " # ..." at the end is a comment
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			line = expand(line);
			System.out.println("> " + line);
			if (stack.isEmpty() && !line.matches("(server|wait) .*")) { // the server is still there when the app has left
				System.out.println("  ! no activity left");
				return false;
			}
			step(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "");
			follow();
		}
		return true;
	}

	/** The activity shown: the current one, or the current tab's activity inside it. */
	public Activity current() {
		Activity a = top() == null ? null : top().a;
		while (a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null) {
			a = ((ActivityGroup) a).getCurrentActivity();
		}
		return a;
	}

	/** The shown view with that id name or text in the windows that take input, or null. */
	public View view(String name) {
		return find(name);
	}

	/** Texts of toasts shown since the start. */
	public List<String> toasts() {
		List<String> out = new ArrayList<>();
		for (Toast t : sa.getShownToasts()) {
			out.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
		}
		return out;
	}

	/** The system ends the program: its activities and services are destroyed (their timers and threads end with them),
	 *  then the server stand-in stops. */
	public void stop() {
		while (!stack.isEmpty()) {
			Rec r = stack.remove(stack.size() - 1);
			try {
				if (r.state == 1) {
					r.c.pause();
				}
				if (r.state == 1 || r.state == 2) {
					r.c.stop();
				}
				r.c.destroy();
			} catch (RuntimeException e) {
				System.out.println("  (destroy " + r.a.getClass().getSimpleName() + ": " + e + ")");
			}
		}
		for (HostShadows.Running r : new ArrayList<>(HostShadows.running().values())) {
			try {
				r.controller.destroy();
			} catch (RuntimeException e) {
				System.out.println("  (service destroy: " + e + ")");
			}
		}
		HostShadows.running().clear();
		server.stop();
	}

	/** GET on the server stand-in, as a person at the server would act (e.g. /host/raiseAlarm?guid=A0001); its reply. */
	public String server(String pathAndQuery) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + vars.get("server") + pathAndQuery).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps the newest notification in the tray whose title or text holds text, as the system does; false if none. */
	public boolean tapNotification(String text) throws Exception {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		StatusBarNotification pick = null;
		for (StatusBarNotification n : nm.getActiveNotifications()) {
			if (notice(n).contains(text) && (pick == null || n.getPostTime() >= pick.getPostTime())) {
				pick = n;
			}
		}
		if (pick == null) {
			return false;
		}
		System.out.println("  tap notification " + notice(pick));
		if ((pick.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			nm.cancel(pick.getTag(), pick.getId());
		}
		pick.getNotification().contentIntent.send();
		return true;
	}

	private static String notice(StatusBarNotification n) {
		Bundle x = n.getNotification().extras;
		return "\"" + x.getCharSequence(Notification.EXTRA_TITLE) + ": " + x.getCharSequence(Notification.EXTRA_TEXT) + "\"";
	}

	private String expand(String s) {
		Matcher m = Pattern.compile("\\$\\{(\\w+)}").matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			if (m.group(1).equals("host")) {
				loginServer();
			}
			m.appendReplacement(b, Matcher.quoteReplacement(vars.getOrDefault(m.group(1), m.group())));
		}
		return m.appendTail(b).toString();
	}

	/** ${host} (no port typed): the stand-in also answers on the login server's port, waiting while another run has it. */
	private void loginServer() {
		if (vars.containsKey("loginSvr")) {
			return;
		}
		for (int i = 0; !server.listenAlso(LOGIN_SVR_PORT); i++) {
			if (i == 300) {
				System.out.println("  ! port " + LOGIN_SVR_PORT + " is taken");
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
		vars.put("loginSvr", String.valueOf(LOGIN_SVR_PORT));
	}

	private void step(String cmd, String arg) throws Exception {
		String[] w = arg.split("\\s+", 2);
		switch (cmd) {
			case "type": {
				View v = "*".equals(w[0]) ? field() : find(w[0]);
				if (v instanceof TextView) {
					v.requestFocus();
					((TextView) v).setText(w.length > 1 ? w[1] : "");
				} else {
					System.out.println("  ! no text field " + w[0]);
				}
				break;
			}
			case "click": {
				View v = find(arg);
				if (v == null) {
					System.out.println("  ! nothing to click: " + arg);
				} else {
					tap(v);
				}
				break;
			}
			case "row":
				row(find(w[0]), Integer.parseInt(w[1]));
				break;
			case "cell": { // cell <list> <row> <view id or text in that row>
				String[] c = arg.split("\\s+", 3);
				RecyclerView.ViewHolder h = find(c[0]) instanceof RecyclerView
						? ((RecyclerView) find(c[0])).findViewHolderForAdapterPosition(Integer.parseInt(c[1])) : null;
				View v = h == null ? null : within(h.itemView, c[2]);
				if (v == null) {
					System.out.println("  ! no " + c[2] + " in row " + c[1]);
				} else {
					tap(v);
				}
				break;
			}
			case "back":
				View top = windows(false).get(0);
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				break;
			case "wait":
				// the main looper's clock moves as far as the real one, however slow each round is
				for (long last = System.currentTimeMillis(), end = last + Long.parseLong(arg); last < end; ) {
					Thread.sleep(10);
					long now = Math.min(System.currentTimeMillis(), end);
					ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
					last = now;
					follow();
					frame();
					HostDevice.tick(app, top() == null ? null : top().a);
				}
				break;
			case "press": // touch down on a view (hold-to-talk), "release" lifts it
			case "release": {
				View v = cmd.equals("press") ? (pressed = find(arg)) : pressed;
				if (v == null) {
					System.out.println("  ! nothing to " + cmd + ": " + arg);
				} else {
					v.dispatchTouchEvent(android.view.MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
							cmd.equals("press") ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
				}
				break;
			}
			case "tab":
				if (top().a instanceof TabActivity) {
					((TabActivity) top().a).getTabHost().setCurrentTab(Integer.parseInt(arg));
				} else {
					System.out.println("  ! no tabs");
				}
				break;
			case "dump":
				dump();
				break;
			case "server":
				System.out.println("  " + server(arg));
				break;
			case "notify":
				if (!tapNotification(arg)) {
					System.out.println("  ! no notification " + arg);
				}
				break;
			case "shot":
				shot(arg);
				break;
			case "pull": {
				View v = find(w[0]);
				if (v == null) {
					System.out.println("  ! nothing to pull: " + w[0]);
				} else {
					pull(v, !(w.length > 1 && w[1].equals("up")));
				}
				break;
			}
			case "swipe": {
				View v = find(w[0]);
				if (v == null) {
					System.out.println("  ! nothing to swipe: " + w[0]);
				} else {
					swipe(v, w.length > 1 && w[1].equals("right"));
				}
				break;
			}
			default:
				System.out.println("  ! unknown step");
		}
	}

	// ---- following what the program starts ----

	private Rec top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private void follow() throws Exception {
		for (boolean again = true; again; ) {
			ShadowLooper.idleMainLooper();
			again = false;
			Activity child;
			for (Activity a = top() == null ? null : top().a; a instanceof ActivityGroup
					&& (child = ((ActivityGroup) a).getCurrentActivity()) != null; a = child) {
				shadowOf(child).setIsTaskRoot(false); // tab children are no task root
				shadowOf(child).setParent(a); // Robolectric's getParent() knows no LocalActivityManager parent
				if (child.isFinishing()) { // a tab child's finish() asks its TabActivity, as Android does
					shadowOf(child).resetIsFinishing();
					a.finishFromChild(child);
				}
			}
			for (Rec r : new ArrayList<>(stack)) {
				again |= answerPermissions(r);
			}
			ShadowActivity.IntentForResult f;
			while ((f = sa.getNextStartedActivityForResult()) != null) {
				sa.getNextStartedActivity();
				again |= launch(f.intent, HostShadows.starter(f.intent), f.requestCode);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (i < stack.size() && stack.get(i).a.isFinishing()) {
					close(stack.get(i));
					again = true;
				}
			}
			again |= services();
		}
	}

	/** The user's answer to the activity's newest permission request: allowed (if the manifest asks it) or denied. */
	private boolean answerPermissions(Rec r) {
		ShadowActivity.PermissionsRequest q = shadowOf(r.a).getLastRequestedPermission();
		if (q == null || q == r.answered || r.a.isFinishing()) {
			return false;
		}
		r.answered = q;
		int[] res = new int[q.requestedPermissions.length];
		for (int i = 0; i < res.length; i++) {
			String p = q.requestedPermissions[i];
			if (allow && manifest.contains(p)) {
				sa.grantPermissions(p);
			} else {
				sa.denyPermissions(p);
			}
			res[i] = app.checkSelfPermission(p);
		}
		System.out.println("  permissions " + (allow ? "allowed" : "denied") + ": " + String.join(", ", q.requestedPermissions));
		r.a.onRequestPermissionsResult(q.requestCode, q.requestedPermissions, res);
		return true;
	}

	/** A display frame: Robolectric draws no windows itself, so the shown ones draw here and scrolls and animations go on. */
	private void frame() {
		if (top() == null) {
			return;
		}
		for (View w : windows(false)) {
			if (!w.isDirty() || w.getWidth() <= 0 || w.getHeight() <= 0) {
				continue;
			}
			if (frame == null || frame.getWidth() != w.getWidth() || frame.getHeight() != w.getHeight()) {
				frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
			}
			w.draw(new Canvas(frame));
		}
	}

	private boolean launch(Intent intent, Activity starter, int request) throws Exception {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			return false; // answered: answerPermissions
		}
		ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(app.getPackageManager());
		Intent answer = request >= 0 && starter != null ? HostDevice.answer(intent) : null;
		if (answer != null) { // a system app answered: its result goes back as a tab child or an activity gets it
			if (starter.getParent() != null) {
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(starter, request, Activity.RESULT_OK, answer);
			} else {
				shadowOf(starter).receiveResult(intent, Activity.RESULT_OK, answer);
			}
			return true;
		}
		if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
			System.out.println("  (leaves the app: " + intent + ")");
			left.add(intent);
			return false;
		}
		System.out.println("  start " + cn.getShortClassName() + (request >= 0 ? " for result " + request : ""));
		Rec prev = top();
		Rec r = new Rec(Robolectric.buildActivity(Class.forName(cn.getClassName()).asSubclass(Activity.class), intent),
				starter, intent, request);
		shadowOf(r.a).setIsTaskRoot(prev == null);
		if (prev != null && prev.state == 1) {
			prev.c.pause();
			prev.state = 2;
		}
		stack.add(r);
		r.c.create();
		if (r.a.isFinishing()) {
			return true;
		}
		r.c.start().postCreate(null).resume().visible().windowFocusChanged(true);
		r.state = 1;
		if (prev != null && prev.state == 2) {
			prev.c.stop();
			prev.state = 3;
		}
		return true;
	}

	private void close(Rec r) throws Exception {
		boolean wasTop = r == top();
		stack.remove(r);
		System.out.println("  finish " + r.a.getClass().getSimpleName());
		if (r.state == 1) {
			r.c.pause();
		}
		if (r.request >= 0 && r.starter != null && !r.starter.isDestroyed()) {
			ShadowActivity s = shadowOf(r.a);
			if (r.starter.getParent() != null) { // a tab child gets its result as ActivityGroup hands it on
				Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				m.invoke(r.starter, r.request, s.getResultCode(), s.getResultIntent());
			} else {
				shadowOf(r.starter).receiveResult(r.intent, s.getResultCode(), s.getResultIntent());
			}
		}
		Rec t = top();
		if (wasTop && t != null && !t.a.isFinishing() && t.state != 1) {
			if (t.state == 3) {
				t.c.restart();
			}
			t.c.resume().windowFocusChanged(true);
			t.state = 1;
		}
		if (r.state != 0 && r.state != 3) {
			r.c.stop();
		}
		r.c.destroy();
	}

	private boolean services() {
		boolean any = false;
		Intent si;
		while ((si = sa.getNextStartedService()) != null) {
			ComponentName cn = HostShadows.component(si);
			if (cn == null) {
				continue;
			}
			System.out.println("  service start " + cn.getShortClassName());
			HostShadows.Running r = HostShadows.service(cn, si);
			r.started = true;
			r.controller.get().onStartCommand(si, 0, ++startId);
			any = true;
		}
		while ((si = sa.getNextStoppedService()) != null) {
			ComponentName cn = HostShadows.component(si);
			HostShadows.Running r = cn == null ? null : HostShadows.running().get(cn);
			if (r != null) {
				stopped(r);
			}
			any = true;
		}
		for (HostShadows.Running r : new ArrayList<>(HostShadows.running().values())) {
			if (r.started && shadowOf(r.controller.get()).isStoppedBySelf()) {
				stopped(r);
				any = true;
			}
		}
		return any;
	}

	private void stopped(HostShadows.Running r) {
		System.out.println("  service stop " + r.controller.get().getClass().getSimpleName());
		r.started = false;
		HostShadows.release(r);
	}

	// ---- the screen ----

	/** The current activity's windows, topmost first: its dialogs and popups, then its own; for input, only down to
	 *  the first that is no popup (a dialog takes the input). */
	private List<View> windows(boolean input) {
		View decor = top().a.getWindow().getDecorView();
		Object token = ((WindowManager.LayoutParams) top().a.getWindow().getAttributes()).token;
		List<View> out = new ArrayList<>();
		List<View> all = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
		Collections.reverse(all);
		for (View v : all) {
			if (v == decor || !v.isShown() || !(v.getLayoutParams() instanceof WindowManager.LayoutParams)) {
				continue;
			}
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			if (lp.token != token && lp.token != decor.getWindowToken()) {
				continue;
			}
			out.add(v);
			if (input && (lp.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW || lp.type > WindowManager.LayoutParams.LAST_SUB_WINDOW)) {
				return out;
			}
		}
		out.add(decor);
		return out;
	}

	/** The shown views under v; on screen only: not scrolled or paged out of sight. */
	private static List<View> collect(View v, List<View> into, boolean onScreen) {
		if (!v.isShown() || onScreen && !v.getGlobalVisibleRect(new Rect())) {
			return into;
		}
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into, onScreen);
			}
		}
		return into;
	}

	/** The shown view with that id name, else the shown text view with that text, in the windows that take input. */
	private View find(String name) {
		for (boolean onScreen : new boolean[] {true, false}) {
			List<View> vs = new ArrayList<>();
			for (View w : windows(true)) {
				collect(w, vs, onScreen);
			}
			for (String pkg : new String[] {app.getPackageName(), "android"}) {
				int id = name.matches("\\d+") ? Integer.parseInt(name) : app.getResources().getIdentifier(name, "id", pkg);
				for (View v : vs) {
					if (id != 0 && v.getId() == id) {
						return v;
					}
				}
			}
			for (View v : vs) {
				if (v instanceof TextView && name.equals(((TextView) v).getText().toString().trim())) {
					return v;
				}
			}
		}
		return null;
	}

	/** The view under root with that id name or text. */
	private View within(View root, String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		for (View v : collect(root, new ArrayList<>(), false)) {
			if (id != 0 && v.getId() == id || v instanceof TextView && name.equals(((TextView) v).getText().toString().trim())) {
				return v;
			}
		}
		return null;
	}

	/** "type * text": the first editable field (one the code made has no id) in the window taking input. */
	private View field() {
		List<View> vs = new ArrayList<>();
		for (View w : windows(true)) {
			collect(w, vs, false);
		}
		for (View v : vs) {
			if (v instanceof android.widget.EditText) {
				return v;
			}
		}
		return null;
	}

	/** A tap on v: the nearest clickable view takes it, or the list row it lies in. */
	private static void tap(View v) {
		for (View c = v; c != null; ) {
			ViewParent p = c.getParent();
			if (c.isClickable() || c.isLongClickable() && c.hasOnClickListeners()) {
				if (!c.isEnabled()) {
					System.out.println("  (disabled)");
				} else { // pressed while the click runs, as a touch leaves it
					c.setPressed(true);
					c.performClick();
					c.setPressed(false);
				}
				return;
			}
			if (p instanceof AdapterView) {
				AdapterView<?> av = (AdapterView<?>) p;
				int pos = av.getPositionForView(c);
				av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
				return;
			}
			c = p instanceof View ? (View) p : null;
		}
		// a view that reads touches itself (a gesture detector) gets a finger's down and up at its centre
		long t = android.os.SystemClock.uptimeMillis();
		boolean took = false;
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 50, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
			took |= v.dispatchTouchEvent(e);
			e.recycle();
		}
		if (!took) {
			System.out.println("  (nothing clickable there)");
		}
	}

	/** A quick finger stroke across v, to the left (or right), as a fling. */
	private static void swipe(View v, boolean right) {
		long t = android.os.SystemClock.uptimeMillis();
		float from = v.getWidth() * (right ? 0.2f : 0.8f), to = v.getWidth() * (right ? 0.8f : 0.2f);
		int[] acts = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_UP};
		for (int i = 0; i < acts.length; i++) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 20 * i, acts[i], from + (to - from) * i / 3, v.getHeight() / 2f, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A finger pulling a list down from its top (or up from its bottom) and letting go: pull to refresh. */
	private static void pull(View v, boolean down) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = down ? 10 : v.getHeight() - 10, d = down ? 30 : -30;
		for (int i = 0; i <= 21; i++) {
			int act = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 10 * i, act, x, y + d * Math.min(i, 20), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static void row(View list, int n) {
		if (list instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) list;
			av.performItemClick(av.getChildAt(n - av.getFirstVisiblePosition()), n, av.getItemIdAtPosition(n));
		} else if (list instanceof RecyclerView) {
			RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
			if (h != null) {
				tap(h.itemView);
			} else {
				System.out.println("  ! no row " + n);
			}
		} else {
			System.out.println("  ! no list");
		}
	}

	private String label(View v) {
		String id = "";
		try {
			if (v.getId() != View.NO_ID) {
				id = " " + v.getResources().getResourceEntryName(v.getId());
			}
		} catch (RuntimeException e) {
			// an id made in code
		}
		return v.getClass().getSimpleName() + id;
	}

	private void texts(View w) {
		for (View v : collect(w, new ArrayList<>(), true)) {
			if (!(v instanceof TextView) || ((TextView) v).getText().length() == 0) {
				continue;
			}
			System.out.println("    " + label(v) + (v instanceof Checkable ? ((Checkable) v).isChecked() ? " [x]" : " [ ]" : "")
					+ ": \"" + ((TextView) v).getText() + "\"");
		}
	}

	private void dump() {
		StringBuilder name = new StringBuilder(top().a.getClass().getName());
		for (Activity a = top().a; a instanceof ActivityGroup && ((ActivityGroup) a).getCurrentActivity() != null; ) {
			a = ((ActivityGroup) a).getCurrentActivity();
			name.append(" > tab ").append(a.getClass().getSimpleName());
		}
		System.out.println("  activity " + name);
		List<View> ws = windows(false);
		texts(ws.get(ws.size() - 1));
		for (View v : collect(ws.get(ws.size() - 1), new ArrayList<>(), true)) {
			if (v instanceof android.webkit.WebView) {
				System.out.println(((net.renvonia.host.shadows.ShadowMapWebView) Shadow.extract(v)).report());
			}
		}
		List<Toast> shown = sa.getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("  toast: \"" + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text") + "\"");
		}
		for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
			System.out.println("  notification: " + notice(n));
		}
		for (View w : ws.subList(0, ws.size() - 1)) {
			System.out.println("  window " + w.getClass().getSimpleName() + ":");
			texts(w);
		}
	}

	/** Draws the activity's window and, over it, its dialogs and popups (a dialog centred, dimmed behind). */
	private void shot(String file) throws Exception {
		List<View> ws = windows(false);
		View decor = ws.get(ws.size() - 1);
		Bitmap bm = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		decor.draw(c);
		for (int i = ws.size() - 2; i >= 0; i--) {
			View w = ws.get(i);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				c.drawColor((int) (lp.dimAmount * 255) << 24);
			}
			int[] at = new int[2];
			w.getLocationOnScreen(at);
			if (at[0] == 0 && at[1] == 0 && lp.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW) {
				at[0] = (bm.getWidth() - w.getWidth()) / 2;
				at[1] = (bm.getHeight() - w.getHeight()) / 2;
			}
			c.save();
			c.translate(at[0], at[1]);
			w.draw(c);
			c.restore();
		}
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("  saved " + f + " (" + bm.getWidth() + "x" + bm.getHeight() + ")");
	}
}
