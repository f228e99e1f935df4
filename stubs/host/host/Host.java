/*
 * The host's side (what a device and the outside world give the app): starts the replacement API and upload
 * servers of stubs/host/server on this machine, once per class loader, and registers the BKS keystore
 * provider that a device has and this JVM lacks. The app finds the servers through the system properties
 * ideal.api.server and ideal.upload.server (set by the pom for the tests and by host.Start).
 */
package host;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import server.ApiServer;
import server.UploadServer;

public final class Host {

    private static ApiServer api;
    private static UploadServer upload;

    private Host() {
    }

    public static synchronized void start() {
        if (api != null) {
            return;
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        int apiPort = URI.create(setDefault("ideal.api.server", "http://127.0.0.1:8480/api/api.php")).getPort();
        int uploadPort = URI.create(setDefault("ideal.upload.server", "ws://127.0.0.1:8481")).getPort();
        File uploads = new File(System.getProperty("ideal.upload.dir", "target/uploads"));
        uploads.mkdirs();
        try {
            api = new ApiServer(apiPort, new File(System.getProperty("ideal.seed", "stubs/seed.json")), uploads);
            api.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        upload = new UploadServer(new InetSocketAddress("127.0.0.1", uploadPort), uploads, api::isToken);
        upload.start();
    }

    public static ApiServer api() {
        return api;
    }

    public static UploadServer upload() {
        return upload;
    }

    private static String setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
        return System.getProperty(key);
    }
}
