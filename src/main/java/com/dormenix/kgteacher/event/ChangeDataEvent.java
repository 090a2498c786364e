/*
 * Wraps a single string payload that is fixed when the object is built.
 */
package com.dormenix.kgteacher.event;

public class ChangeDataEvent {

    private String data;

    public ChangeDataEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
