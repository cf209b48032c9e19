/*
 * Receives telemetry detail as a JSON string, flagged when the detail is partial.
 */
package br.org.mivofen.app.gearsync.service.system;

public interface OnTelemetryResponseDetailListener {
    void onDetail(String json, boolean isPartial);
}
