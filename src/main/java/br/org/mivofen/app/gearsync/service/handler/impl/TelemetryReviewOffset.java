/*
 * Maps each maintenance kind to two offsets, one per review period, stored in a SparseArray keyed
 * by the TelemetryOffsetPeriod constants; the date offsets are in milliseconds, for example 180
 * days for the six-month period.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

public enum TelemetryReviewOffset {

	DISTANCE_OFFSET_TO_REVIEW_CAR(5000L, 10000L),
	DATE_OFFSET_TO_REVIEW_CAR(TimeUnit.DAYS.toMillis(180L), TimeUnit.DAYS.toMillis(365L)),
	DISTANCE_OFFSET_TO_CHANGE_OIL(10000L, 10000L),
	DISTANCE_OFFSET_TO_ALIGN_TIRES(10000L, 10000L);
	
	private SparseArray<Long> offsets;
	
	private TelemetryReviewOffset(long... values) {
		this.offsets = new SparseArray<Long>(2);
		// Keyed by review period
		this.offsets.put(TelemetryOffsetPeriod.MONTHS_06, values[0]);
		this.offsets.put(TelemetryOffsetPeriod.MONTHS_12, values[1]);
	}
	
	public long offset(final int period) {
		// SparseArray.get returns null for any period other than the two keys, and unboxing that
		// null throws NullPointerException.
		return this.offsets.get(period);
	}
}
