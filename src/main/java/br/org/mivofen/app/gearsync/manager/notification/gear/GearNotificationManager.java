/*
 * Sends GearNotification objects to a connected Samsung Gear watch as rich notifications through
 * the Samsung rich notification SDK. One lazily created instance holds the application context and
 * a single SrnRichNotificationManager, registered with itself as the event listener. Each send
 * initializes Srn, starts the manager, and turns the icon and each template that is present into
 * SDK image assets. It then posts the notification and stops the manager.
 */
package br.org.mivofen.app.gearsync.manager.notification.gear;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.util.LogUtils;

import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.templates.SrnStandardSecondaryTemplate;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import java.util.UUID;

/**
 * The GearNotificationManager class represents a Singleton Manager for sending Notification to Samsung Gear.
 *
 * @see Context
 */
public final class GearNotificationManager implements SrnRichNotificationManager.EventListener {
    private Context mContext;
    private SrnRichNotificationManager mRichNotificationManager;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, when the JVM initializes this
     * nested class, and class initialization runs once even across threads.
     */
    private static class InstanceHolder {
        /**
         * Suppresses the lint warning about a static Context field; the context stored is the one
         * returned by getApplicationContext.
         */
        @SuppressLint("StaticFieldLeak")
        private static final GearNotificationManager INSTANCE = new GearNotificationManager();
    }

    public static GearNotificationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Constructor method.
     */
    private GearNotificationManager() {
        // ServiceFacadeFactory must be ready before the first getInstance call, since this
        // constructor runs at that moment.
        mContext = ServiceFacadeFactory.getInstance().getAndroidServiceFacade().getApplicationContext();
        mRichNotificationManager = new SrnRichNotificationManager(mContext);
        mRichNotificationManager.registerRichNotificationListener(this);
    }

    public void sendNotification(GearNotification notification) {
        sendGearNotification(notification, false);
    }


    public void sendSilenceNotification(GearNotification notification) {
        sendGearNotification(notification, true);
    }

    /**
     * isSilence only switches the alert type from VIBRATION to SILENCE; the popup type is NORMAL
     * either way.
     */
    private void sendGearNotification(GearNotification notification, boolean isSilence) {
        Srn srn = new Srn();
        try {
            srn.initialize(mContext);
        } catch (Exception e) {
            // Without the SDK nothing can be shown on the watch.
            LogUtils.log(e);
            return;
        }
        SrnRichNotification.AlertType alertType = SrnRichNotification.AlertType.VIBRATION;

        if (isSilence) {
            alertType = SrnRichNotification.AlertType.SILENCE;
        }

        // start and stop bracket each notify call, so the manager is not left running between
        // sends.
        mRichNotificationManager.start();
        SrnRichNotification richNotification = new SrnRichNotification(mContext);
        // Each drawable id is decoded to a Bitmap on the calling thread, then wrapped as an asset
        // under a fixed name.
        Bitmap notificationIcon = BitmapFactory.decodeResource(mContext.getResources(), notification.getIcon());
        SrnImageAsset richIcon = new SrnImageAsset(mContext, "notification_icon", notificationIcon);
        richNotification.setIcon(richIcon);
        richNotification.setTitle(notification.getTitle());
        richNotification.setAlertType(alertType, SrnRichNotification.PopupType.NORMAL);

        // Templates are optional: a null one is skipped with a log line, and the notification is
        // still sent with its icon and title.
        if (null != notification.getPrimaryTemplate()) {
            // The FULL_SCREEN header size is fixed here; only the background, sub-header and body
            // come from the caller's PrimaryTemplate.
            SrnStandardTemplate primaryTemplate = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.FULL_SCREEN);
            Bitmap backgroundImage = BitmapFactory.decodeResource(
                    mContext.getResources(), notification.getPrimaryTemplate().getBackground());
            SrnImageAsset richBackgroundImage = new SrnImageAsset(mContext, "background_image", backgroundImage);
            primaryTemplate.setBackgroundImage(richBackgroundImage);
            primaryTemplate.setSubHeader(notification.getPrimaryTemplate().getSubHeader());
            primaryTemplate.setBody(notification.getPrimaryTemplate().getBody());
            richNotification.setPrimaryTemplate(primaryTemplate);
        } else {
            LogUtils.log("Primary template is empty. Ignored.");
        }

        if (null != notification.getSecondaryTemplate()) {
            SrnStandardSecondaryTemplate secondaryTemplate = new SrnStandardSecondaryTemplate();
            Bitmap secondaryIcon = BitmapFactory.decodeResource(mContext.getResources(),
                    notification.getSecondaryTemplate().getIcon());
            SrnImageAsset richSecondaryIcon = new SrnImageAsset(mContext, "secondary_icon", secondaryIcon);
            secondaryTemplate.setImage(richSecondaryIcon);
            secondaryTemplate.setSubHeader(notification.getSecondaryTemplate().getSubHeader());
            secondaryTemplate.setBody(notification.getSecondaryTemplate().getBody());
            richNotification.setSecondaryTemplate(secondaryTemplate);
        } else {
            LogUtils.log("Secondary template is empty. Ignored.");
        }

        mRichNotificationManager.notify(richNotification);
        mRichNotificationManager.stop();
        LogUtils.log("GearNotification sent.");
    }

    /**
     * The three EventListener callbacks take no action on removal, read or error events.
     */
    @Override
    public void onRemoved(UUID uuid) {
        // do nothing
    }

    @Override
    public void onRead(UUID uuid) {
        // do nothing
    }

    @Override
    public void onError(UUID uuid, SrnRichNotificationManager.ErrorType errorType) {
        // do nothing
    }
}
