/*
 * Callback through which getGPSData delivers its GPSDataBO result.
 */
package br.org.mivofen.app.gearsync.service.system;

import br.org.mivofen.app.gearsync.model.GPSDataBO;

public interface GetGPSDataCallback {
    void onResult(GPSDataBO data);
}
