/* Host side of the https geocoders (GeoMapGoogle asks https://ditu.google.cn and https://maps.google.com, port 443):
 * a key for those names, made once (in the temp folder) by the JDK's keytool, which the server stand-in serves on
 * 127.0.0.1:443 and which this JVM trusts (javax.net.ssl.trustStore), as a phone trusts the real services' keys. */
package net.renvonia.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import net.renvonia.host.server.FleetServer;

final class GeoTls {
	private static final String PASS = "standin";
	private static SSLContext tls;

	private GeoTls() {
	}

	/** The stand-in also answers the https geocoders; false when it can't (port taken, no keytool). */
	static synchronized boolean listen(FleetServer server) {
		try {
			if (tls == null) {
				tls = make();
			}
			return server.listenAlsoTls(443, tls);
		} catch (Exception e) {
			System.out.println("  (no https geocoders: " + e + ")");
			return false;
		}
	}

	/** The key and the trust store, made once in a shared folder (runs at the same time serve the same key). */
	private static SSLContext make() throws Exception {
		Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "gdispatch-geo-tls");
		if (!Files.isRegularFile(dir.resolve("trust.p12"))) {
			Path tmp = Files.createTempDirectory("geo-tls");
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "geo", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=maps.google.com", "-ext", "SAN=dns:maps.google.com,dns:ditu.google.cn", "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", tmp.resolve("geo.p12").toString(), "-storepass", PASS, "-keypass", PASS)
					.redirectErrorStream(true).start();
			p.getInputStream().transferTo(System.out);
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("geo", load(tmp.resolve("geo.p12")).getCertificate("geo"));
			try (OutputStream out = Files.newOutputStream(tmp.resolve("trust.p12"))) {
				trust.store(out, PASS.toCharArray());
			}
			try {
				Files.move(tmp, dir, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				// another run made it first
			}
		}
		System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString()); // before any TLS use
		System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyStore store = load(dir.resolve("geo.p12"));
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static KeyStore load(Path file) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			ks.load(in, PASS.toCharArray());
		}
		return ks;
	}
}
