/*
 * A plain holder for one SIM subscription's four strings, set once by the constructor and then
 * open to change through its public fields.
 */
package com.kuaishou.dfp.core;

/**
 * One active SIM subscription: its slot id, carrier name, type (the country iso) and number info.
 */
public class SimEntry {
    public String id;
    public String name;
    public String type;
    public String info;

    public SimEntry(String id, String name, String type, String info) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.info = info;
    }
}
