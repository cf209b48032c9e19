/*
 * Holds a vehicle's id, its model and a lookup of its readable parameters keyed by DIDVehicleType.
 * Vehicles are built only through the nested builder, because the constructor is private. The
 * builder collects parameters into a HashMap and hands that map to the new vehicle, and
 * getParameter then looks a parameter up by its type.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
class DIDVehicle {
    private String id;
    private String model;
    private Map<DIDVehicleType, DIDVehicleParameter> parameters;

    private DIDVehicle(String id, String model, Map<DIDVehicleType, DIDVehicleParameter> parameters) {
        this.id = id;
        this.model = model;
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns null when no parameter of that type was added through the builder.
     */
    public DIDVehicleParameter getParameter(DIDVehicleType type) {
        return parameters.get(type);
    }

    @Override
    public String toString() {
        return "DIDVehicle{" +
                "id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", parameters=" + parameters +
                '}';
    }

    static class VehicleDIDBuilder {
        private String id;
        private String model;
        private Map<DIDVehicleType, DIDVehicleParameter> parameters = new HashMap<>();

        public VehicleDIDBuilder id(String id) {
            this.id = id;
            return this;
        }

        public VehicleDIDBuilder model(String model) {
            this.model = model;
            return this;
        }

        public VehicleDIDBuilder parameter(DIDVehicleParameter parameter) {
            // Keyed by the parameter's own type, so adding a second parameter of the same type
            // replaces the first.
            this.parameters.put(parameter.getType(), parameter);
            return this;
        }

        public DIDVehicle build() {
            // The builder's map is passed on without copying, so calling parameter() on the same
            // builder after build also changes the built vehicle.
            return new DIDVehicle(id, model, parameters);
        }
    }
}
