/*
 * Parses the response text as a plain decimal number, with no scaling: "42.5" yields 42.5.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

@SuppressWarnings("WeakerAccess")
class DIDFocusFuelLevelResponseDataCalculation implements DIDFuelLevelResponseDataCalculation {

    @Override
    public Double calculate(String data) {
        return Double.parseDouble(data);
    }
}
