/*
 * Callback for the getTelemetry methods, carrying a TelemetryBO and an error message.
 */
package br.org.mivofen.app.gearsync.service.system;

import br.org.mivofen.app.gearsync.model.TelemetryBO;

public interface GetTelemetryCallback {
    void onResult(TelemetryBO telemetryBO, String errorMessage);
}
