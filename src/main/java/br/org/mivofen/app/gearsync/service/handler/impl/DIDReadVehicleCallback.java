/*
 * Single-method callback that is handed a SmartDeviceLink GetVehicleDataResponse through
 * onReadResponse.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;

interface DIDReadVehicleCallback {
    void onReadResponse(GetVehicleDataResponse response);
}
