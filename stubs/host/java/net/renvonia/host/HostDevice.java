/* The phone's hardware and system apps as the Robolectric host gives them (Android's part, not the program's): two
 * cameras (0 back with a torch, 1 front) whose open previews get frames, surfaces created for the shown SurfaceViews,
 * GPS fixes, a JPEG coder for YUV images, and the system camera app that answers ACTION_IMAGE_CAPTURE with a photo.
 * Used by Host; the shadows are registered in src/test/resources/robolectric.properties. */
package net.renvonia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

public class HostDevice {
	/** Where the phone is (the Host's sky): GPS fixes come from here. */
	static final double LAT = 22.5431, LNG = 114.0579;

	@Implements(Camera.class)
	public static class Cameras extends ShadowCamera {
		static final List<Camera> OPEN = new CopyOnWriteArrayList<>();

		@Implementation
		protected static Camera open(int id) {
			Camera c = ShadowCamera.open(id);
			Camera.Parameters p = c.getParameters();
			if (id == 0) {
				((ShadowCamera.ShadowParameters) Shadow.extract(p)).setSupportedFlashModes(
						Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
			}
			((ShadowCamera.ShadowParameters) Shadow.extract(p)).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO,
					Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			c.setParameters(p);
			OPEN.add(c);
			return c;
		}
	}

	/** Robolectric has no JPEG coder for YUV: the NV21 image becomes a bitmap, and that is compressed. */
	@Implements(YuvImage.class)
	public static class Yuv {
		@Implementation
		protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
				int[] strides, int quality, OutputStream stream, byte[] storage) {
			if (format != ImageFormat.NV21) {
				return false;
			}
			int[] px = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int l = yuv[offsets[0] + y * strides[0] + x] & 0xff, c = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
					int v = (yuv[c] & 0xff) - 128, u = (yuv[c + 1] & 0xff) - 128;
					px[y * width + x] = Color.rgb(clip(l + 1.402 * v), clip(l - 0.344 * u - 0.714 * v), clip(l + 1.772 * u));
				}
			}
			return Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}

		private static int clip(double v) {
			return (int) Math.max(0, Math.min(255, v));
		}
	}

	private static final Set<SurfaceView> SURFACES = Collections.newSetFromMap(new WeakHashMap<>());
	private static long lastFrame, lastFix;
	private static int frames;

	static void setUp(Application app) {
		Cameras.OPEN.clear();
		lastFrame = lastFix = 0; // the clock starts again with each application
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			info.orientation = i == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(i, info);
		}
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.android.camera";
		ri.activityInfo.name = "com.android.camera.Camera";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** What goes on while time passes: surfaces for the shown SurfaceViews, 10 preview frames a second, a fix a second. */
	static void tick(Application app, Activity shown) {
		if (shown != null) {
			surfaces(shown.getWindow().getDecorView());
		}
		long now = SystemClock.uptimeMillis();
		if (now - lastFrame >= 100) {
			lastFrame = now;
			frames++;
			for (Camera c : Cameras.OPEN) {
				ShadowCamera s = Shadow.extract(c);
				if (s.isReleased()) {
					Cameras.OPEN.remove(c);
				} else if (s.isPreviewing()) {
					s.invokePreviewCallback(frame(c.getParameters().getPreviewSize()));
				}
			}
		}
		if (now - lastFix >= 1000) {
			lastFix = now;
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(LAT);
			l.setLongitude(LNG);
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
		}
	}

	/** An NV21 frame: a grey ramp that moves, so frames differ. */
	private static byte[] frame(Camera.Size size) {
		byte[] f = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				f[y * size.width + x] = (byte) (x + y + frames * 4);
			}
		}
		java.util.Arrays.fill(f, size.width * size.height, f.length, (byte) 128);
		return f;
	}

	private static void surfaces(View v) {
		if (v instanceof SurfaceView && v.isShown() && v.getWidth() > 0 && SURFACES.add((SurfaceView) v)) {
			ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : h.getCallbacks()) {
				cb.surfaceCreated(h);
				cb.surfaceChanged(h, android.graphics.PixelFormat.RGB_565, v.getWidth(), v.getHeight());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				surfaces(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** The system camera app: a photo written where EXTRA_OUTPUT says; null if intent is not for it. */
	static Intent answer(Intent intent) throws Exception {
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
			return null;
		}
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bm = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawColor(Color.rgb(70, 110, 160));
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(40);
		c.drawText("photo " + new java.util.Date(), 20, 240, p);
		File f = new File(out.getPath());
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		System.out.println("  (camera app: photo " + f + ")");
		return new Intent();
	}
}
