/*
 * Holds one integer id, fixed at construction.
 */
package com.alnora.hbwds.data;

public class SceneTipObject {
    private int id;

    public SceneTipObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
