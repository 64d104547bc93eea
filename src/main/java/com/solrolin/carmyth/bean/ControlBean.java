package com.solrolin.carmyth.bean;

import java.io.Serializable;

/**
 * The control page's tables: per table the three bars' red and blue values and their two
 * progress values.
 */
public class ControlBean implements Serializable {

    /**
     * Kept fixed so a bean serialized earlier still reads back after compatible changes to this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private int[] accelerate;
    private int[] slow_down;

    public int[] getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(int[] accelerate) {
        this.accelerate = accelerate;
    }

    public int[] getSlow_down() {
        return slow_down;
    }

    public void setSlow_down(int[] slow_down) {
        this.slow_down = slow_down;
    }
}
