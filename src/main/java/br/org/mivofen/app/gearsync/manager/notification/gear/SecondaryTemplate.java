/*
 * Holds the sub-header, body and drawable icon shown on the secondary page of a watch
 * notification; GearNotificationManager turns the icon id into an image asset for that page.
 */
package br.org.mivofen.app.gearsync.manager.notification.gear;

import android.support.annotation.DrawableRes;

/**
 * The SecondaryTemplate class represents the Standard Secondary Template settings.
 *
 * @see GearNotification
 */
public class SecondaryTemplate {
    private String subHeader;
    private String body;
    /**
     * Keeps -1 when the builder's icon() is never called.
     */
    private int icon = -1;

    public SecondaryTemplate(String subHeader, String body, int icon) {
        this.subHeader = subHeader;
        this.body = body;
        this.icon = icon;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getBody() {
        return body;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    /**
     * Chained setters fill the fields in any order; build() copies them unchecked into a new
     * SecondaryTemplate, so repeated calls give separate objects with equal values.
     */
    public static class SecondaryTemplateBuilder {
        private String subHeader;
        private String body;
        private int icon = -1;

        public SecondaryTemplateBuilder subHeader(String subHeader) {
            this.subHeader = subHeader;
            return this;
        }

        public SecondaryTemplateBuilder body(String body) {
            this.body = body;
            return this;
        }

        public SecondaryTemplateBuilder icon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }

        public SecondaryTemplate build() {
            return new SecondaryTemplate(subHeader, body, icon);
        }
    }
}
