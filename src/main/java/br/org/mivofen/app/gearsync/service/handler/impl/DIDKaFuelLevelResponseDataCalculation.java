/*
 * Reads the response as hexadecimal and scales it by 100/255, so "FF" gives 100.0 and "80" (128)
 * gives about 50.2.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

@SuppressWarnings("WeakerAccess")
class DIDKaFuelLevelResponseDataCalculation implements DIDFuelLevelResponseDataCalculation {

    @Override
    public Double calculate(String data) {
        return (Integer.parseInt(data, 16) * 100.0) / 255.00;
    }
}
