/*
 * Describes one readable vehicle value: its DIDVehicleType, an ecuName and a location held as
 * ints, and an optional converter for the raw response text. Instances come only from the nested
 * builder, whose fields are passed into the private constructor when build is called, and
 * DIDVehicle stores them keyed by their type.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

@SuppressWarnings("WeakerAccess")
class DIDVehicleParameter {
    private DIDVehicleType type;
    private int ecuName;
    private int location;
    /**
     * Raw type with no type argument, so callers get an untyped result. It stays null when the
     * builder's responseDataCalculation is never called.
     */
    private DIDResponseDataCalculation responseDataCalculation;

    private DIDVehicleParameter(DIDVehicleType type, int ecuName, int location, DIDResponseDataCalculation dataCalculation) {
        this.type = type;
        this.ecuName = ecuName;
        this.location = location;
        this.responseDataCalculation = dataCalculation;
    }

    public DIDVehicleType getType() {
        return type;
    }

    public int getEcuName() {
        return ecuName;
    }

    public int getLocation() {
        return location;
    }

    public DIDResponseDataCalculation getResponseDataCalculation(){
        return responseDataCalculation;
    }

    @Override
    public String toString() {
        // Leaves out the response calculation, so two parameters that differ only in their
        // converter print the same.
        return "DIDVehicleParameter{" +
                "type=" + type +
                ", ecuName=" + ecuName +
                ", location=" + location +
                '}';
    }

    /**
     * Fields that are never set keep their defaults: type null, ecuName and location 0, and no
     * calculation.
     */
    static class VehicleDIDParameterBuilder {
        private DIDVehicleType type;
        private int ecuName;
        private int location;
        private DIDResponseDataCalculation responseDataCalculation;
        
        public VehicleDIDParameterBuilder type(DIDVehicleType type) {
            this.type = type;
            return this;
        }

        public VehicleDIDParameterBuilder ecuName(int ecuName) {
            this.ecuName = ecuName;
            return this;
        }

        public VehicleDIDParameterBuilder location(int location) {
            this.location = location;
            return this;
        }

        public VehicleDIDParameterBuilder responseDataCalculation(DIDResponseDataCalculation responseDataCalculation) {
            this.responseDataCalculation = responseDataCalculation;
            return this;
        }

        public DIDVehicleParameter build() {
            return  new DIDVehicleParameter(type, ecuName, location, responseDataCalculation);
        }
    }
}
