/*
 * Holds a fixed table of vehicle definitions, keyed by the same one-character id that each
 * definition carries, and fills it once when the class is loaded. Each entry is built with
 * DIDVehicle.VehicleDIDBuilder, and its parameters are built with
 * DIDVehicleParameter.VehicleDIDParameterBuilder, each given a type, an ecuName and a location.
 * Only the entries for "H" and "Z" attach a converter to their FUEL_LEVEL parameter, and every
 * other parameter leaves it null.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
class DIDVehicleHelper {

    /**
     * Filled through an anonymous HashMap subclass whose instance initializer runs the put calls.
     * The reference is final, but the map itself stays a plain mutable HashMap, and looking up an
     * id that is not listed returns null.
     */
    static final Map<String, DIDVehicle> sVehicles = new HashMap<String, DIDVehicle>() {{
        // Entry "H" is the only one whose FUEL_LEVEL reading is converted with the hexadecimal
        // 0–255 scaling.
        put("H", new DIDVehicle.VehicleDIDBuilder()
                    .id("H")
                    .model("KA")
                    .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                            .type(DIDVehicleType.FUEL_LEVEL)
                            .ecuName(7*256+32)
                            .location(0x61B1)
                            .responseDataCalculation(new DIDKaFuelLevelResponseDataCalculation())
                            .build())
                    .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                            .type(DIDVehicleType.INSTANT_FUEL)
                            .ecuName(7*256+32)
                            .location(0x4197)
                            .build())
                    .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                            .type(DIDVehicleType.ODOMETER)
                            .ecuName(7*256+32)
                            .location(0x404C)
                            .build())
                    .build());

        // Entry "B" reads the same three locations as "H" but sets no converter on any parameter.
        put("B", new DIDVehicle.VehicleDIDBuilder()
                .id("B")
                .model("Eco")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0x4197)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.ODOMETER)
                        .ecuName(7*256+32)
                        .location(0x404C)
                        .build())
                .build());

        // Entry "D" matches "B" in every parameter, differing only in its id and model.
        put("D", new DIDVehicle.VehicleDIDBuilder()
                .id("D")
                .model("Fiesta")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0x4197)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.ODOMETER)
                        .ecuName(7*256+32)
                        .location(0x404C)
                        .build())
                .build());

        // Entry "Z" reads INSTANT_FUEL at 0xDCA2 instead of 0x4197, adds TIRES_PRESSURE, and
        // parses FUEL_LEVEL as plain decimal text.
        put("Z", new DIDVehicle.VehicleDIDBuilder()
                .id("Z")
                .model("Focus")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .responseDataCalculation(new DIDFocusFuelLevelResponseDataCalculation())
                    .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0xDCA2)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.TIRES_PRESSURE)
                        .ecuName(7*256+38)
                        .location(0x280D)
                        .build())
                 .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                         .type(DIDVehicleType.ODOMETER)
                         .ecuName(7*256+32)
                         .location(0x404C)
                         .build())
                .build());


        // Entry "R" has the same four parameters and locations as "Z" but no FUEL_LEVEL converter.
        put("R", new DIDVehicle.VehicleDIDBuilder()
                .id("R")
                .model("Ranger")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0xDCA2)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.TIRES_PRESSURE)
                        .ecuName(7*256+38)
                        .location(0x280D)
                        .build())
                 .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                         .type(DIDVehicleType.ODOMETER)
                         .ecuName(7*256+32)
                         .location(0x404C)
                         .build())
                .build());

        // Entry "3" matches "R" in every parameter, differing only in its id and model.
        put("3", new DIDVehicle.VehicleDIDBuilder()
                .id("3")
                .model("Fusion")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0xDCA2)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.TIRES_PRESSURE)
                        .ecuName(7*256+38)
                        .location(0x280D)
                        .build())
                 .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                         .type(DIDVehicleType.ODOMETER)
                         .ecuName(7*256+32)
                         .location(0x404C)
                         .build())
                .build());

        // Entry "2" also matches "R" in every parameter, differing only in its id and model.
        put("2", new DIDVehicle.VehicleDIDBuilder()
                .id("2")
                .model("Edge")
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                        .type(DIDVehicleType.FUEL_LEVEL)
                        .ecuName(7*256+32)
                        .location(0x61B1)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.INSTANT_FUEL)
                        .ecuName(7*256+32)
                        .location(0xDCA2)
                        .build())
                .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                    .type(DIDVehicleType.TIRES_PRESSURE)
                        .ecuName(7*256+38)
                        .location(0x280D)
                        .build())
                 .parameter(new DIDVehicleParameter.VehicleDIDParameterBuilder()
                         .type(DIDVehicleType.ODOMETER)
                         .ecuName(7*256+32)
                         .location(0x404C)
                         .build())
                .build());

    }};
}
