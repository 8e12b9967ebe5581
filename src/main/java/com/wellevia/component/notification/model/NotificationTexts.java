/*
 * Holds the configurable strings for the three download notifications as plain mutable beans, one
 * object per notification kind, each filled through setters and read back by getters. The complete
 * and fail texts share FinalText's title and content shape. The progress text adds a percentage
 * label and a detail label. Every field starts null until its setter runs, and nothing here
 * supplies defaults.
 */
package com.wellevia.component.notification.model;

/**
 * Texts of the progress, complete and fail notifications.
 */
public class NotificationTexts {

    /**
     * Must be set before a progress notification is built, because
     * KeepAliveNotifier.updateProgress reads its fields without a null check.
     */
    private ProgressText progressText;
    private CompleteText completeText;
    private FailText failText;

    public ProgressText getProgressText() {
        return progressText;
    }

    public void setProgressText(ProgressText progressText) {
        this.progressText = progressText;
    }

    public CompleteText getCompleteText() {
        return completeText;
    }

    public void setCompleteText(CompleteText completeText) {
        this.completeText = completeText;
    }

    public FailText getFailText() {
        return failText;
    }

    public void setFailText(FailText failText) {
        this.failText = failText;
    }

    public static class ProgressText {
        private String title;
        /**
         * Label that KeepAliveNotifier puts before the whole-number percent, joined with one
         * space.
         */
        private String percentage;
        /**
         * Label that KeepAliveNotifier puts before the current amount and speed in the sub text.
         */
        private String detail;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPercentage() {
            return percentage;
        }

        public void setPercentage(String percentage) {
            this.percentage = percentage;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }

    /**
     * Title and content of the complete and fail notifications.
     */
    public static class FinalText {
        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * These empty subclasses only give the complete and fail texts distinct types for the
     * NotificationTexts fields.
     */
    public static class CompleteText extends FinalText {
    }

    public static class FailText extends FinalText {
    }
}
