/*
 * Checks an app-update request that arrives over a Flutter method channel, and checks the
 * downloaded APK before it is installed. parseUpdate turns the call's argument map into a
 * PendingInstall. verifyDownload then checks the file's location and size, its SHA-256 digest, its
 * package name and version, and its signing certificate against the installed app. pendingInstall
 * holds the one outstanding request. fail answers it with an error only while it is still current,
 * and dispose does this once, then stops the executor.
 */
package app.lanvatix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.alvidex.preview.MainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import channel.ChannelCall;

import embedding.ChannelResult;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

import rtsp.NotificationMethodHandler;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the app update channel and verifies a downloaded APK's size, SHA-256 digest,
 * package identity, version and signing certificate.
 */
public final class AppUpdater {
    /**
     * Lowercase hex SHA-256 of the one signing certificate an update may carry, written in the
     * same form that signatureDigests produces so the two compare with equals.
     */
    private static final String CERTIFICATE_SHA_256 =
            "7bfd95bb0a3249299e358d8ba8a99c2636b9e40a233099915efd5fc339dafd2b";
    /**
     * Accepts exactly three dot-separated digit groups: "2.10.3" passes, while "2.10" and
     * "v2.10.3" fail.
     */
    public static final Regex VERSION_PATTERN = new Regex("^[0-9]+\\.[0-9]+\\.[0-9]+$");
    /**
     * Exactly 64 hex digits in either case; parseUpdate lowercases the value once it passes.
     */
    public static final Regex SHA256_PATTERN = new Regex("^[a-fA-F0-9]{64}$");

    public final MainActivity activity;
    public final MethodChannel channel;
    /**
     * Tasks submitted here run one at a time. dispose calls shutdownNow, which interrupts a
     * running task, and the read loop in verifyDownload checks that interrupt flag.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The request awaiting an answer; fail compares against it by identity.
     */
    public PendingInstall pendingInstall;
    /**
     * Set by dispose so that its teardown runs only once.
     */
    public boolean closed;

    /**
     * Registers the "alvidex/app_update" handler at construction; dispose() removes it again.
     */
    public AppUpdater(MainActivity activity, FlutterEngine engine) {
        this.activity = activity;
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "alvidex/app_update");
        channel.setMethodCallHandler(new NotificationMethodHandler(6, this));
    }

    /**
     * Reads path, version and sha256 as strings, and build and bytes as Integer or Long. A missing
     * or mistyped field throws its own message, and any out-of-range value throws "Invalid update
     * details.". The result is kept so the request can be answered later.
     */
    public static PendingInstall parseUpdate(ChannelCall call, ChannelResult result) throws UpdateException {
        // Arguments that are not a map, including null, count as missing.
        Map<?, ?> arguments = call.arguments instanceof Map ? (Map<?, ?>) call.arguments : null;
        if (arguments == null) throw new UpdateException("Missing update details.");
        Object rawPath = arguments.get("path");
        if (!(rawPath instanceof String path)) throw new UpdateException("Missing update file.");
        Object rawVersion = arguments.get("version");
        if (!(rawVersion instanceof String version)) {
            throw new UpdateException("Missing update version.");
        }
        Object rawDigest = arguments.get("sha256");
        if (!(rawDigest instanceof String expectedDigest)) {
            throw new UpdateException("Missing update checksum.");
        }
        // toUpdateNumber accepts both Integer and Long, since Flutter's standard codec sends
        // integers that fit in 32 bits as Integer and larger ones as Long.
        long build = toUpdateNumber(arguments.get("build"));
        long bytes = toUpdateNumber(arguments.get("bytes"));
        // The path must be absolute and at most 4096 characters. The version is limited to 32
        // characters, build must fall in 1..2,099,999,999, and size in 1..536,870,912 bytes (512
        // MiB), so 536,870,913 is rejected.
        if (path.length() > 4096
                || !new File(path).isAbsolute()
                || version.length() > 32
                || !VERSION_PATTERN.matches(version)
                || !SHA256_PATTERN.matches(expectedDigest)
                || build <= 0
                || build >= 2_100_000_000L
                || bytes <= 0
                || bytes > 512L * 1024L * 1024L) {
            throw new UpdateException("Invalid update details.");
        }
        return new PendingInstall(
                new File(path), version, build, expectedDigest.toLowerCase(Locale.ROOT), bytes, result);
    }

    /**
     * Widens an Integer to long; null, Double and any other type throw.
     */
    public static long toUpdateNumber(Object value) throws UpdateException {
        if (value instanceof Integer integer) return integer;
        if (value instanceof Long longValue) return longValue;
        throw new UpdateException("Invalid update number.");
    }

    /**
     * Throws UpdateException at the first failed check. I/O, algorithm and package-lookup
     * exceptions pass through unchanged. On success it returns the canonical file.
     */
    public final File verifyDownload(PendingInstall update) throws Exception {
        // Canonical forms resolve "." and ".." segments, so a path such as app-updates/../x.apk
        // cannot pass the parent comparison.
        File cacheDirectory = new File(activity.getCacheDir(), "app-updates").getCanonicalFile();
        File downloadedFile = update.file.getCanonicalFile();
        // The file must sit directly in the update cache; a file in a subdirectory of it fails.
        if (!Objects.equals(downloadedFile.getParentFile(), cacheDirectory)
                || !downloadedFile.getName().endsWith(".apk")
                || !downloadedFile.isFile()
                || !downloadedFile.canRead()) {
            throw new UpdateException("The update file is outside the private update cache.");
        }
        // This length check is cheap, so it runs before the file is hashed.
        if (downloadedFile.length() != update.bytes) {
            throw new UpdateException("The update file is incomplete.");
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(downloadedFile), 8192)) {
            byte[] buffer = new byte[64 * 1024];
            int count;
            while (true) {
                // Checked before each 64 KiB read, so shutdownNow from dispose stops a long hash
                // between reads.
                if (Thread.currentThread().isInterrupted()) {
                    throw new UpdateException("Update verification was interrupted.");
                }
                if ((count = input.read(buffer)) == -1) {
                    break;
                }
                digest.update(buffer, 0, count);
            }
        }
        // Each byte becomes two lowercase hex digits; a negative byte such as -1 formats as "ff".
        String actualDigest = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "", b -> String.format("%02x", b));
        // The length is checked again after hashing, so a file whose size changed during the read
        // is rejected as well.
        if (!Objects.equals(actualDigest, update.sha256)
                || downloadedFile.length() != update.bytes) {
            throw new UpdateException("The update checksum does not match.");
        }

        // From Android P the signing-certificate flag is used, and earlier versions use the legacy
        // signatures flag; signatureDigests reads whichever field the chosen flag fills.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageManager packageManager = activity.getPackageManager();
        // From API 33 the call takes PackageInfoFlags, and earlier it takes an int. It returns
        // null when the file cannot be parsed as a package.
        PackageInfo archive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? packageManager.getPackageArchiveInfo(
                downloadedFile.getPath(), PackageManager.PackageInfoFlags.of(flags))
                : packageManager.getPackageArchiveInfo(downloadedFile.getPath(), flags);
        if (archive == null) throw new UpdateException("The update is not a valid Android package.");
        PackageInfo installed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? packageManager.getPackageInfo(
                activity.getPackageName(), PackageManager.PackageInfoFlags.of(flags))
                : packageManager.getPackageInfo(activity.getPackageName(), flags);
        // The archive must carry the fixed package name, which must equal the installed one. Its
        // versionName must equal the announced version, and its version code must equal build
        // while being strictly above the installed code. For example, with installed 120 and build
        // 121, an archive code of 121 passes and 120 fails.
        if (!Objects.equals(archive.packageName, "com.lingora.next")
                || !Objects.equals(archive.packageName, installed.packageName)
                || !Objects.equals(archive.versionName, update.version)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? archive.getLongVersionCode() : archive.versionCode) != update.build
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? archive.getLongVersionCode() : archive.versionCode)
                        <= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? installed.getLongVersionCode() : installed.versionCode)) {
            throw new UpdateException("The package does not match the requested newer update.");
        }
        Set<String> archiveCertificates = signatureDigests(archive);
        Set<String> installedCertificates = signatureDigests(installed);
        // The archive must have exactly one signer digest, equal to the constant, and the same set
        // as the installed app; an APK with an extra signer fails.
        if (!archiveCertificates.equals(Collections.singleton(CERTIFICATE_SHA_256))
                || !archiveCertificates.equals(installedCertificates)) {
            throw new UpdateException("The update signature does not match the installed app.");
        }
        return downloadedFile;
    }

    /**
     * Hashes each signer certificate to lowercase hex SHA-256 and returns the set of digests, so
     * duplicates collapse. A null signer array reports "could not be read"; an empty one reports
     * "not signed".
     */
    public static Set<String> signatureDigests(PackageInfo packageInfo)
            throws NoSuchAlgorithmException, UpdateException {
        // On P and later a null signingInfo leads to null signers and therefore the unreadable
        // error.
        Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? packageInfo.signingInfo != null
                ? packageInfo.signingInfo.getApkContentsSigners() : null
                : packageInfo.signatures;
        if (signatures == null) throw new UpdateException("The update signature could not be read.");
        if (signatures.length == 0) throw new UpdateException("The update is not signed.");
        List<String> digests = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            byte[] rawDigest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            digests.add(ArraysKt.joinToString(rawDigest, "", "", "", -1, "", b -> String.format("%02x", b)));
        }
        return CollectionsKt.toSet(digests);
    }

    /**
     * Removes the handler first so no new calls arrive. It then answers any outstanding request
     * with install_interrupted, and only then interrupts the executor.
     */
    public final void dispose() {
        if (closed) return;
        closed = true;
        channel.setMethodCallHandler(null);
        PendingInstall update = pendingInstall;
        if (update != null) {
            fail(update, "install_interrupted", "The update screen was closed.");
        }
        executor.shutdownNow();
    }

    /**
     * Does nothing when the given request is no longer current. The field is cleared before the
     * answer is sent, so this path answers each request at most once.
     */
    public final void fail(PendingInstall update, String code, String message) {
        if (pendingInstall != update) return;
        pendingInstall = null;
        update.result.error(code, message, null);
    }
}
