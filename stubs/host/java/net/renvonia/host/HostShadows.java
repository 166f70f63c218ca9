/* Host shadows (Robolectric 4.18.1, SDK 35) that let the program run as Android would: TabActivity tabs are real
 * LocalActivityManager children, a bound service is created and its binder handed to the ServiceConnection, and each
 * started activity remembers the activity (or tab child) that started it, for its result.
 * Registered in src/test/resources/robolectric.properties (shadows=net.renvonia.host.HostShadows$...). */
package net.renvonia.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TabHost;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

	/** ActivityThread asks this with a null context (LocalActivityManager's children): no app activity is a sandbox one. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Robolectric's own TabHost/TabSpec/TabActivity/ActivityGroup shadows fake the tabs; these let the real code run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** The activity (a tab child itself, not its TabActivity) that started each recorded intent. */
	private static final Map<Intent, Activity> STARTERS = new IdentityHashMap<>();

	public static Activity starter(Intent started) {
		running();
		return STARTERS.remove(started);
	}

	@Implements(Instrumentation.class)
	public static class Starts extends ShadowInstrumentation {
		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token,
				Activity target, Intent intent, int requestCode, Bundle options) {
			running();
			if (target != null) {
				STARTERS.put(intent, target);
			}
			return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
		}
	}

	/** One running service per component, shared by binds and by the start's started services. */
	public static final class Running {
		public final ServiceController<? extends Service> controller;
		public final Set<ServiceConnection> connections = new LinkedHashSet<>();
		public boolean started;
		IBinder binder;

		Running(ServiceController<? extends Service> c) {
			controller = c;
		}
	}

	private static final Map<ComponentName, Running> SERVICES = new LinkedHashMap<>();
	private static Application owner;

	/** The running services of this application (a new one, as in the next test, starts with none). */
	public static Map<ComponentName, Running> running() {
		Application app = RuntimeEnvironment.getApplication();
		if (owner != app) {
			owner = app;
			SERVICES.clear();
			STARTERS.clear();
		}
		return SERVICES;
	}

	/** The app's service component that intent names, or null. */
	public static ComponentName component(Intent intent) {
		Context app = RuntimeEnvironment.getApplication();
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
			if (ri == null || ri.serviceInfo == null) {
				return null;
			}
			cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		}
		return app.getPackageName().equals(cn.getPackageName()) ? cn : null;
	}

	/** The running service cn, created (onCreate) if it is not running yet. */
	@SuppressWarnings("unchecked")
	public static Running service(ComponentName cn, Intent intent) {
		Running r = running().get(cn);
		if (r == null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(cn.getClassName());
				r = new Running(Robolectric.buildService(c, new Intent(intent).setComponent(cn)).create());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			SERVICES.put(cn, r);
		}
		return r;
	}

	/** Destroys the service when nothing keeps it: not started and no connection. */
	public static void release(Running r) {
		if (r.started || !r.connections.isEmpty()) {
			return;
		}
		if (r.binder != null) {
			r.controller.unbind();
		}
		r.controller.destroy();
		running().values().remove(r);
	}

	@Implements(className = "android.app.ContextImpl")
	public static class BindingContext extends ShadowContextImpl {
		@Implementation
		protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
			Intent in = new Intent(intent);
			ComponentName cn = component(in);
			if (cn == null || (!running().containsKey(cn) && (flags & Context.BIND_AUTO_CREATE) == 0)) {
				return super.bindService(intent, conn, flags);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Running r = service(cn, in);
					if (r.binder == null) {
						r.binder = r.controller.get().onBind(in);
					}
					r.connections.add(conn);
					conn.onServiceConnected(cn, r.binder);
				}
			});
			return true;
		}

		@Implementation
		protected void unbindService(ServiceConnection conn) {
			for (Running r : running().values()) {
				if (r.connections.remove(conn)) {
					release(r);
					return;
				}
			}
			super.unbindService(conn);
		}
	}
}
