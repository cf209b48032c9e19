/*
 * Holds the sub-header, body and drawable background for the full-screen primary page of a watch
 * notification. It is built through the nested builder and read by GearNotificationManager, which
 * decodes the background id into an image asset.
 */
package br.org.mivofen.app.gearsync.manager.notification.gear;

import android.support.annotation.DrawableRes;

/**
 * The PrimaryTemplate class represents the Standard Primary Template settings.
 *
 * @see GearNotification
 */
public class PrimaryTemplate {
    private String subHeader;
    private String body;
    /**
     * Keeps -1 when the builder's background() is never called.
     */
    private int background = -1;

    public PrimaryTemplate(String subHeader, String body, int background) {
        this.subHeader = subHeader;
        this.body = body;
        this.background = background;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getBody() {
        return body;
    }

    @DrawableRes
    public int getBackground() {
        return background;
    }

    /**
     * Fields start as null or -1, and build() passes along whatever was set without checks, so any
     * setter may be skipped.
     */
    public static class PrimaryTemplateBuilder {
        private String subHeader;
        private String body;
        private int background = -1;

        public PrimaryTemplateBuilder subHeader(String subHeader) {
            this.subHeader = subHeader;
            return this;
        }

        public PrimaryTemplateBuilder body(String body) {
            this.body = body;
            return this;
        }

        public PrimaryTemplateBuilder background(@DrawableRes int background) {
            this.background = background;
            return this;
        }

        public PrimaryTemplate build() {
            return new PrimaryTemplate(subHeader, body, background);
        }
    }
}
