package com.alvidex.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.lanvatix.AppUpdater;
import app.lanvatix.PendingInstall;
import app.lanvatix.UpdateException;

import channel.ChannelCall;

import embedding.ChannelResult;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final String CHANNEL = "alvidex/app_update";

    /** A download made here in the update cache. */
    private static File download(Harness app, String name) throws Exception {
        File file = new File(app.activity.getCacheDir(), "app-updates/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "PK not a real package".getBytes());
        return file;
    }

    private static Map<String, Object> request(File file, long bytes, String sha256) {
        return new HashMap<>(Map.of("path", file.getAbsolutePath(), "version", "2.0.0", "build", 2, "sha256", sha256, "bytes", bytes));
    }

    private static String sha256(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void installVerifiesTheDownloadUpToThePackageParse() throws Exception {
        Harness app = new Harness();
        File file = download(app, "update.apk");
        ChannelResult reply = app.call(CHANNEL, "install", request(file, file.length(), sha256(file).toUpperCase()));
        // Location, size and checksum pass; no package is read from the file.
        assertEquals("invalid_update", reply.errorCode);
        assertEquals("The update is not a valid Android package.", reply.errorMessage);
        assertTrue(app.call(CHANNEL, "download", null).notImplemented);
    }

    @Test
    public void downloadsOutsideTheCacheOrOfAnotherSizeOrChecksumFail() throws Exception {
        Harness app = new Harness();
        File file = download(app, "update.apk");
        File outside = new File(app.activity.getCacheDir(), "update.apk");
        Files.copy(file.toPath(), outside.toPath());
        File notApk = download(app, "update.zip");
        String digest = sha256(file);
        assertEquals("The update file is outside the private update cache.", app.call(CHANNEL, "install", request(outside, file.length(), digest)).errorMessage);
        assertEquals("The update file is outside the private update cache.", app.call(CHANNEL, "install", request(notApk, file.length(), digest)).errorMessage);
        assertEquals("The update file is incomplete.", app.call(CHANNEL, "install", request(file, file.length() + 1, digest)).errorMessage);
        assertEquals("The update checksum does not match.", app.call(CHANNEL, "install", request(file, file.length(), "0".repeat(64))).errorMessage);
    }

    @Test
    public void onePendingInstallAtATimeAndClosingFailsIt() throws Exception {
        Harness app = new Harness();
        File file = download(app, "update.apk");
        ChannelResult first = app.send(CHANNEL, "install", request(file, file.length(), sha256(file)));
        ChannelResult second = app.send(CHANNEL, "install", request(file, file.length(), sha256(file)));
        assertEquals("install_in_progress", second.errorCode);
        app.controller.pause().stop().destroy();
        assertEquals("install_interrupted", first.errorCode);
        Harness.await(() -> false);
        assertTrue("no second answer after closing", first.errorMessage.startsWith("The update screen"));
    }

    @Test
    public void parseUpdateBounds() throws Exception {
        Map<String, Object> valid = Map.of("path", "/data/u.apk", "version", "1.2.3", "build", 5L, "sha256", "AB".repeat(32), "bytes", 10);
        PendingInstall parsed = AppUpdater.parseUpdate(new ChannelCall("install", valid), new ChannelResult());
        assertEquals("ab".repeat(32), parsed.sha256);
        Object[][] invalid = {
            {"path", null}, {"version", null}, {"sha256", null}, {"build", null}, {"bytes", 10.0},
            {"path", "relative.apk"}, {"path", "/" + "p".repeat(4096)}, {"version", "1.2"}, {"version", "1.2." + "3".repeat(29)},
            {"sha256", "g".repeat(64)}, {"build", 0}, {"build", 2_100_000_000L}, {"bytes", 0}, {"bytes", 512L * 1024 * 1024 + 1},
        };
        for (Object[] change : invalid) {
            Map<String, Object> arguments = new HashMap<>(valid);
            arguments.put((String) change[0], change[1]);
            try {
                AppUpdater.parseUpdate(new ChannelCall("install", arguments), new ChannelResult());
                fail("accepted " + change[0] + "=" + change[1]);
            } catch (UpdateException expectedFailure) {
                // Refused, as it should be.
            }
        }
        try {
            AppUpdater.parseUpdate(new ChannelCall("install", "not a map"), new ChannelResult());
            fail("accepted arguments that are not a map");
        } catch (UpdateException expectedFailure) {
            assertEquals("Missing update details.", expectedFailure.getMessage());
        }
    }
}
