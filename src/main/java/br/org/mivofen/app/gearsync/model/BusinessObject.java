package br.org.mivofen.app.gearsync.model;

/**
 * Common superclass of the model objects stored and sent as JSON. It has no fields of its own.
 */
public class BusinessObject {

    @Override
    public String toString() {
        return "BusinessObject{}";
    }
}
