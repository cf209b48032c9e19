/*
 * Gives callers one read interface over SmartDeviceLink vehicle data, which arrives either as the
 * reply to a data request or as a pushed notification. Each constructor fills just one of the two
 * fields. Every getter reads the response first, then the notification, and yields null when both
 * are null. The last two getters report which of the two origins the wrapped object came from.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.OnVehicleData;
import com.smartdevicelink.proxy.rpc.TireStatus;
import com.smartdevicelink.proxy.rpc.enums.ComponentVolumeStatus;

final class TelemetryRPCMessageAdapter {

	/**
	 * Set only by the first constructor; when non-null it takes precedence over mOnVehicleData in
	 * every getter.
	 */
	private GetVehicleDataResponse mGetVehicleDataResponse;
	private OnVehicleData mOnVehicleData;
	
	TelemetryRPCMessageAdapter(final GetVehicleDataResponse getVehicleDataResponse) {
		mGetVehicleDataResponse = getVehicleDataResponse;
	}
	
	TelemetryRPCMessageAdapter(final OnVehicleData onVehicleData) {
		mOnVehicleData = onVehicleData;
	}
	
	String getVIN() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getVin() : mOnVehicleData != null ? mOnVehicleData.getVin() : null;
	}
	
	Double getFuelLevel() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getFuelLevel() : mOnVehicleData != null ? mOnVehicleData.getFuelLevel() : null;
	}
	
	ComponentVolumeStatus getFuelLevelState() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getFuelLevelState() : mOnVehicleData != null ? mOnVehicleData.getFuelLevelState() : null;
	}
	
	Double getInstantFuelConsumption() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getInstantFuelConsumption() : mOnVehicleData != null ? mOnVehicleData.getInstantFuelConsumption() : null;
	}
	
	Integer getOdometer() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getOdometer() : mOnVehicleData != null ? mOnVehicleData.getOdometer() : null;
	}
	
	TireStatus getTirePressure() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getTirePressure() : mOnVehicleData != null ? mOnVehicleData.getTirePressure() : null;
	}
	
	Double getSpeed() {
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getSpeed() : mOnVehicleData != null ? mOnVehicleData.getSpeed() : null;
	}
	
	String getResponseCode() {
		// A request reply gives its result code's enum name; a notification has no result code, so
		// it gets the fixed text instead.
		return mGetVehicleDataResponse != null ? mGetVehicleDataResponse.getResultCode().name() : mOnVehicleData != null ? "Not applicable" : null;
	}
	
	String getResponseSource() {
		return mGetVehicleDataResponse != null ? "Data Request" : mOnVehicleData != null ? "Data Listener" : null;
	}
}
