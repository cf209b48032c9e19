/*
 * Converts the raw response string of a read into a value of type T.
 */
package br.org.mivofen.app.gearsync.service.handler.impl;

interface DIDResponseDataCalculation<T> {
    T calculate(String data);
}
