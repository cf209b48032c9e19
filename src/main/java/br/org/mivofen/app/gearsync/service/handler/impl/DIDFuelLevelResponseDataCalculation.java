/*
 * Fixes the generic response conversion to a Double result, shared by both fuel level
 * calculations.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

interface DIDFuelLevelResponseDataCalculation extends DIDResponseDataCalculation<Double> {
    Double calculate(String data);
}
