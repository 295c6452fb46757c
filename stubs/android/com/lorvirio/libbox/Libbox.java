/*
 * Stand-in for the Go core library (com.lorvirio.libbox), which cannot be had here: no tunnel is made.
 * It takes a service's config (failing on one that is not JSON), keeps its state for the native
 * methods of BoxService (given their behaviour by the shadow in stubs/host), runs the in-process
 * command server and clients, and encodes profiles and import links.
 */
package com.lorvirio.libbox;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Libbox {
    public static final int CommandStatus = 1;

    static final int PROFILE_CONTENT_VERSION = 1;

    private static final AtomicInteger nextRefnum = new AtomicInteger(1);
    private static final Map<Integer, Service> services = new ConcurrentHashMap<>();

    /** A core service's state: its config, its platform and whether it runs. */
    public static final class Service {
        public final JSONObject config;
        public final PlatformInterface platform;
        public volatile boolean running;

        Service(JSONObject config, PlatformInterface platform) {
            this.config = config;
            this.platform = platform;
        }
    }

    private Libbox() {
    }

    public static void touch() {
    }

    public static int newRefnum() {
        return nextRefnum.getAndIncrement();
    }

    public static Service service(int refnum) {
        return services.get(refnum);
    }

    /**
     * This stub only checks that the config is JSON. The Go core also decodes it into its options
     * and builds the service, so a config the core cannot use fails there but passes here.
     */
    public static BoxService newService(String configContent, PlatformInterface platformInterface) throws Exception {
        JSONObject config;
        try {
            config = new JSONObject(configContent);
        } catch (JSONException e) {
            throw new Exception("decode config: " + e.getMessage());
        }
        BoxService service = new BoxService();
        services.put(service.refnum, new Service(config, platformInterface));
        return service;
    }

    /**
     * Both arguments are ignored in this stub, so no log lines are kept and the handler is never
     * called. The Go core's server keeps up to maxLines log lines for log clients and passes
     * requests to the handler.
     */
    public static CommandServer newCommandServer(CommandServerHandler handler, int maxLines) {
        return new CommandServer();
    }

    public static CommandClient newCommandClient(CommandClientHandler handler, CommandClientOptions options) {
        return new CommandClient(handler, options);
    }

    public static String formatBytes(long length) {
        if (length < 1024) {
            return length + " B";
        }
        String units = "KMGTPE";
        double value = length;
        int unit = -1;
        while (value >= 1024 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %sB", value, units.charAt(unit));
    }

    public static String generateRemoteProfileImportLink(String name, String remotePath) {
        return new Uri.Builder().scheme("lorvirio").authority("import-remote-profile")
                .appendQueryParameter("url", remotePath).fragment(name).build().toString();
    }

    public static ImportRemoteProfile parseRemoteProfileImportLink(String link) throws Exception {
        Uri uri = Uri.parse(link);
        String url = uri.getQueryParameter("url");
        if (!"lorvirio".equals(uri.getScheme()) || !"import-remote-profile".equals(uri.getHost())
                || url == null || Uri.parse(url).getHost() == null) {
            throw new Exception("invalid remote profile import link: " + link);
        }
        ImportRemoteProfile profile = new ImportRemoteProfile();
        profile.setURL(url);
        profile.setHost(Uri.parse(url).getHost());
        String name = uri.getFragment();
        profile.setName(name == null || name.isEmpty() ? profile.getHost() : name);
        return profile;
    }

    public static ProfileContent decodeProfileContent(byte[] data) throws Exception {
        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(data))) {
            if (input.readInt() != PROFILE_CONTENT_VERSION) {
                throw new Exception("unknown profile content version");
            }
            ProfileContent content = new ProfileContent();
            content.setName(input.readUTF());
            content.setType(input.readInt());
            byte[] config = new byte[input.readInt()];
            input.readFully(config);
            content.setConfig(new String(config, "UTF-8"));
            content.setRemotePath(input.readUTF());
            content.setAutoUpdate(input.readBoolean());
            content.setAutoUpdateInterval(input.readInt());
            content.setLastUpdated(input.readLong());
            return content;
        } catch (IOException e) {
            throw new Exception("decode profile content: " + e);
        }
    }
}
