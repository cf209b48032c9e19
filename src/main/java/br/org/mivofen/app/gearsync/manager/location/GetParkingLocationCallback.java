package br.org.mivofen.app.gearsync.manager.location;

import br.org.mivofen.app.gearsync.model.ParkingLocationBO;

public interface GetParkingLocationCallback {

    /**
     *
     * @param result Result of get parking location. If result attributes are null, it means that
     *               getting GPS didn't work.
     */
    void onResult(ParkingLocationBO result);

}
