/*
 * When the app locale changes, this rewrites the title and description of the car review calendar
 * event, if one is found, using strings resolved from the current resources. The event is found
 * through TelemetryController by its bracketed app-name title prefix. Only TITLE and DESCRIPTION
 * are put into the update, so the event's start and end stay as
 * scheduleOrUpdateCarReviewEventInCalendar last set them.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.content.ContentValues;
import android.provider.CalendarContract;

import br.org.mivofen.app.gearsync.OnLocaleChangeListener;
import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.manager.calendar.CalendarEventManager;

/**
 * {@link br.org.mivofen.app.gearsync.OnLocaleChangeListener} used to update future car review event
 * title on calendar.
 */
class CarReviewLocaleListener implements OnLocaleChangeListener {

    final TelemetryController controller;

    CarReviewLocaleListener(TelemetryController controller) {
        this.controller = controller;
    }

    @Override
    public void onChanged() {
        long eventID = TelemetryController.findCarReviewEvent();
        // -1 means findCarReviewEvent matched no event in its search window, so nothing is updated
        // and no event is created here.
        if (eventID != -1) {
            String eventTitle = controller.mContext.getString(
                    R.string.telemetry_scheduled_car_review_title,
                    TelemetryController.getEventTitlePrefix());
            String eventDesc = controller.mContext.getString(
                    R.string.telemetry_scheduled_car_review_message,
                    TelemetryController.getAppName());
            ContentValues contentValues = new ContentValues();
            contentValues.put(CalendarContract.Events.TITLE, eventTitle);
            contentValues.put(CalendarContract.Events.DESCRIPTION, eventDesc);
            CalendarEventManager calendarEventManager = CalendarEventManager.getInstance();
            calendarEventManager.updateEvent(
                    eventID, contentValues);
        }
    }
}
