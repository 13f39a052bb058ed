package com.goolge.maps;

import java.io.Serializable;

/**
 * One step of a route, as the directions service returns it.
 */
public class Segment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String instruction;

    public Segment(String instruction) {
        this.instruction = instruction;
    }

    public String getInstruction() {
        return instruction;
    }
}
