/*
 * Value holder that pairs the checked fields of one update request with the channel result that
 * must answer it. Only awaitingPermission can change after construction. equals and hashCode cover
 * every field, including awaitingPermission, so changing that flag changes both.
 */
package app.lanvatix;

import embedding.ChannelResult;

import java.io.File;

/** An update install request together with the channel result that answers it. */
public final class PendingInstall {
    public final File file;
    public final String version;
    public final long build;
    public final String sha256;
    public final long bytes;
    public final ChannelResult result;
    /**
     * The only mutable field; it starts false.
     */
    public boolean awaitingPermission;

    public PendingInstall(File file, String version, long build, String sha256, long bytes, ChannelResult result) {
        this.file = file;
        this.version = version;
        this.build = build;
        this.sha256 = sha256;
        this.bytes = bytes;
        this.result = result;
        awaitingPermission = false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingInstall)) {
            return false;
        }
        PendingInstall other = (PendingInstall) o;
        return file.equals(other.file)
                && version.equals(other.version)
                && build == other.build
                && sha256.equals(other.sha256)
                && bytes == other.bytes
                && result.equals(other.result)
                && awaitingPermission == other.awaitingPermission;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold applied in field order; changing the order changes the hash.
        int hash = file.hashCode() * 31;
        hash = (version.hashCode() + hash) * 31;
        hash = (Long.hashCode(build) + hash) * 31;
        hash = (sha256.hashCode() + hash) * 31;
        hash = (Long.hashCode(bytes) + hash) * 31;
        hash = (result.hashCode() + hash) * 31;
        return Boolean.hashCode(awaitingPermission) + hash;
    }

    @Override
    public final String toString() {
        return "PendingInstall(file=" + file + ", version=" + version + ", build=" + build + ", sha256=" + sha256
                + ", bytes=" + bytes + ", result=" + result + ", awaitingPermission=" + awaitingPermission + ")";
    }
}
