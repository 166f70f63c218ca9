/* Host shadow of WebView (Robolectric runs no JavaScript): keeps every URL the app loads, in order (pages and the
 * javascript: calls it sends), and plays the one part of a loaded map page that calls the app: a page that loads
 * the map script (src/main/assets/map/map.js) calls window.android.setLoadMapSuc() once loaded. A map page loads
 * when its asset (file:///android_asset/...) or its address on the server (.../mobile/map/...) answers. Like a real
 * WebView it takes the size its layout gives it (Robolectric's measures and places it 0x0). */
package net.renvonia.host.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(WebView.class)
public class ShadowMapWebView extends ShadowWebView {
	private static final String ASSET = "file:///android_asset/";
	@RealObject
	private WebView real;
	private final List<String> urls = new ArrayList<>();
	private String page;
	private boolean pageLoaded;
	private int reported;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		synchronized (urls) {
			urls.add(url);
		}
		if (url.startsWith("javascript:")) {
			return;
		}
		page = url;
		String text = url.startsWith(ASSET) || url.contains("/mobile/map/") ? read(url) : null; // other pages are not read
		pageLoaded = text != null;
		if (text != null && text.contains("map/map.js")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Object js = getJavascriptInterface("android");
					if (js == null || !url.equals(page)) {
						return;
					}
					try {
						js.getClass().getMethod("setLoadMapSuc").invoke(js);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			});
		}
	}

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
				ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
				ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewFrame {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	/** Every URL loaded so far, oldest first. */
	public List<String> urls() {
		synchronized (urls) {
			return new ArrayList<>(urls);
		}
	}

	/** The javascript: calls loaded so far. */
	public List<String> scripts() {
		List<String> out = new ArrayList<>();
		for (String u : urls()) {
			if (u.startsWith("javascript:")) {
				out.add(u.substring(11));
			}
		}
		return out;
	}

	/** The page, whether it loaded, and the calls sent since the last report (for the start's dump). */
	public String report() {
		List<String> all = urls();
		StringBuilder b = new StringBuilder("  webview page " + page + (pageLoaded ? "" : " (not read)"));
		for (int i = reported; i < all.size(); i++) {
			if (all.get(i).startsWith("javascript:")) {
				b.append("\n    js ").append(all.get(i).substring(11));
			}
		}
		reported = all.size();
		return b.toString();
	}

	private static String read(String url) {
		try (InputStream in = url.startsWith(ASSET)
				? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSET.length()).replaceAll("[?#].*", ""))
				: open(url)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static InputStream open(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(3000);
		return c.getResponseCode() == 200 ? c.getInputStream() : null;
	}
}
