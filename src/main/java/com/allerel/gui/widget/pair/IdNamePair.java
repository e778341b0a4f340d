/*
 * Holds an integer id with a name, readable only through getters.
 */
package com.allerel.gui.widget.pair;

public class IdNamePair {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
