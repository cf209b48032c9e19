package br.org.mivofen.app.gearsync.service.handler.impl;

/**
 * Type of DID parameter.
 */
enum DIDVehicleType {
    /**
     * Keys for DIDVehicle.getParameter. DIDVehicleReader never requests INSTANT_FUEL.
     */
    FUEL_LEVEL,
    INSTANT_FUEL,
    TIRES_PRESSURE,
    ODOMETER;
}
