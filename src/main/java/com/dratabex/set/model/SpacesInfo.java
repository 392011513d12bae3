/*
 * An immutable snapshot of one parking space: the space number, the plate and the state code. All
 * three are set once in the constructor, any of them may be null, and toString prints all three.
 */
package com.dratabex.set.model;

public class SpacesInfo {
    private String spaces;
    private String plate;
    private String spacestate;

    public SpacesInfo(String spaces, String plate, String spacestate) {
        this.spaces = spaces;
        this.plate = plate;
        this.spacestate = spacestate;
    }

    public String getSpaces() {
        return spaces;
    }

    public String getPlate() {
        return plate;
    }

    public String getSpacestate() {
        return spacestate;
    }

    @Override
    public String toString() {
        return "SpacesInfo{spaces=" + spaces + ", plate=" + plate + ", spacestate=" + spacestate + "}";
    }
}
