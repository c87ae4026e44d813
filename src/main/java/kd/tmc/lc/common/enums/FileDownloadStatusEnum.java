/*
 * Download statuses of an online arrival result's files (filestatus).
 */
package kd.tmc.lc.common.enums;

public enum FileDownloadStatusEnum {

    DOWNLOADING("downloading");

    private final String value;

    FileDownloadStatusEnum(String value) {
        this.value = value;
    }

    public static boolean isDownloading(String value) {
        return DOWNLOADING.value.equals(value);
    }
}
