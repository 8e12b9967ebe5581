/*
 * Lists the download stages, so reordering or inserting constants changes which int selects each
 * stage.
 */
package com.wellevia.component.notification.model;

/**
 * The ordinal is the int a game passes to LocaleNotification.setDownloadStates.
 */
public enum DownloadState {
    START_DOWNLOAD,
    DOWNLOADING,
    COMPLETE_DOWNLOAD,
    FAILED_DOWNLOAD
}
