/*
 * Stand-in for lecho.lib.hellocharts.model.SliceValue (hellocharts-android, not served by Maven Central).
 * Written for this project from its callers: one slice of a pie chart - its value, colour and label.
 */
package lecho.lib.hellocharts.model;

public class SliceValue {

    private float value;
    private int color;
    private String label;

    public SliceValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public SliceValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
