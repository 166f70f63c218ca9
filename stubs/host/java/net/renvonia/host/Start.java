/* The program's start on the Robolectric host: the Host plays a steps file.
 * Run: mvn -B -ntp test -Dtest=Start -Dsteps=stubs/host/steps/login.txt   (without -Dsteps it does nothing). */
package net.renvonia.host;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps");
		if (steps == null || steps.isEmpty()) {
			return;
		}
		Host host = new Host();
		try {
			host.run(Files.readAllLines(Paths.get(steps)).toArray(new String[0]));
		} finally {
			host.stop();
		}
	}
}
