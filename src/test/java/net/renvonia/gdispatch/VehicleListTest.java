package net.renvonia.gdispatch;

import static net.renvonia.gdispatch.MapPageTest.anyStartsWith;
import static net.renvonia.gdispatch.MapPageTest.login;
import static net.renvonia.gdispatch.MapPageTest.map;
import static net.renvonia.gdispatch.MapPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.view.MapListActivity;
import net.renvonia.gdispatch.view.VehiDetailActivity;
import net.renvonia.host.Host;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The vehicle list (team tree with counts, search, locating a vehicle), the vehicle detail and reverse geocoding through the
 *  geocoder stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VehicleListTest {
	private Host h;

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/** The titles of the list's rows (below its header), as its adapter draws them. */
	private List<String> rows() {
		ListView list = h.current().findViewById(R.id.device_listview_device);
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.device_item_title)).getText().toString());
		}
		return out;
	}

	private void listPage() throws Exception {
		h = login();
		h.run("click btn_due_reminder_cancel", "click List", "wait 300");
	}

	@Test
	public void listShowsTheTeamTreeWithCounts() throws Exception {
		listPage();
		assertEquals("All(5)", text(h, "device_list_btn_all"));
		assertEquals("Online(4)", text(h, "device_list_btn_online"));
		assertEquals("Offline(1)", text(h, "device_list_btn_offline"));
		assertEquals(List.of("Monitor center (4/5)", "City Line (1/2)", "BUS-101", "BUS-102", "Patrol Unit (3/3)", "Dispatcher Ana",
				"Officer Diaz", "VAN-201"), rows());
		h.run("click device_list_btn_offline", "wait 300");
		assertEquals(List.of("Monitor center (1/5)", "City Line (1/2)", "BUS-102", "Patrol Unit (0/3)"), rows());
	}

	@Test
	public void searchFiltersByNameOrId() throws Exception {
		listPage();
		h.run("type device_edittext_search Bus", "wait 300");
		assertEquals(List.of("BUS-102(D10201) ", "BUS-101(D10101) "), rows());
		h.run("type device_edittext_search d307", "wait 300");
		assertEquals(List.of("Officer Diaz(D30701) "), rows());
	}

	@Test
	public void tappingAVehicleLocatesItOnTheMap() throws Exception {
		listPage();
		h.run("type device_edittext_search van", "click VAN-201(D20101)", "wait 300"); // abnormal status: refused
		assertEquals("Abnormal status", h.toasts().get(h.toasts().size() - 1));
		assertEquals("All(5)", text(h, "device_list_btn_all"));
		h.run("type device_edittext_search diaz", "click Officer Diaz(D30701)", "wait 500");
		assertTrue(h.current() instanceof MapListActivity);
		assertEquals("Officer Diaz", text(h, "map_textview_dev_name"));
		assertTrue(anyStartsWith(map(h).scripts(), "updateVehicle('PATROL-7','114.050200','22.538900',"));
		List<String> js = map(h).scripts();
		assertEquals("deleteVehicle('BUS-101');", js.get(js.size() - 1));
	}

	@Test
	public void detailShowsTheVehicleWithItsAddress() throws Exception {
		h = login();
		h.run("click btn_due_reminder_cancel", "click map_btn_next_device", "click map_btn_prev_device", "click map_btn_memberinfo_device",
				"wait 1500");
		assertTrue(h.current() instanceof VehiDetailActivity);
		assertEquals("BUS-101", text(h, "vehi_detail_textview_title"));
		assertEquals("D10101", text(h, "vehi_detail_idno_value"));
		assertEquals("Renvonia Bus Depot, 1 Fuhua Road, Futian, Shenzhen", text(h, "vehi_detail_address_value"));
		h.run("back", "click map_btn_next_device", "click map_btn_next_device", "click map_btn_next_device", "click map_btn_memberinfo_device",
				"wait 500"); // PATROL-7, a person
		assertEquals("Officer Diaz", text(h, "vehi_detail_textview_title"));
		assertEquals("555-0307", text(h, "person_tele_value"));
		assertEquals("Patrol Station 7, 12 Xinzhou Road, Futian, Shenzhen", text(h, "person_position_value"));
	}

	@Test
	public void theGoogleMapsAddressesComeOverHttps() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).edit()
				.putInt("map_type", 1).commit(); // Google chosen before
		h = login();
		GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();
		assertEquals("file:///android_asset/google/gmap.html?keys=gk-standin", map(h).urls().get(0));
		assertEquals("Patrol Station 7, 12 Xinzhou Road, Futian, Shenzhen", app.findVehicleWithVehiIdno("PATROL-7").getAddress());
	}

	@Test
	public void addressesComeFromTheGeocoderOfTheChosenMap() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE).edit()
				.putInt("map_type", 2).commit(); // Baidu chosen before
		h = login();
		GDispatchApp app = (GDispatchApp) RuntimeEnvironment.getApplication();
		assertEquals("file:///android_asset/baidu/baidu.html", map(h).urls().get(0));
		assertEquals("1 Fuhua Road, Futian, Shenzhen (near Renvonia Bus Depot, 0 m)", app.findVehicleWithVehiIdno("BUS-101").getAddress());
		assertEquals("8 Shennan Avenue, Futian, Shenzhen (near Xiangmi Lake Market, 0 m)", app.findVehicleWithVehiIdno("VAN-201").getAddress());
	}
}
