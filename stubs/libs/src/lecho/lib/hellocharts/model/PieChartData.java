/*
 * Stand-in for lecho.lib.hellocharts.model.PieChartData (hellocharts-android, not served by Maven Central).
 * Written for this project from its callers: the slices of a pie chart and how their labels are drawn.
 */
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class PieChartData {

    private List<SliceValue> values = new ArrayList<>();
    private boolean hasLabels;
    private int valueLabelsTextColor = 0xFFFFFFFF;
    private int valueLabelBackgroundColor = 0x88000000;
    /** gap between slices, in dp */
    private int slicesSpacing = 2;

    public PieChartData() {
    }

    public List<SliceValue> getValues() {
        return values;
    }

    public PieChartData setValues(List<SliceValue> values) {
        this.values = values == null ? new ArrayList<SliceValue>() : values;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public PieChartData setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public int getValueLabelTextColor() {
        return valueLabelsTextColor;
    }

    public void setValueLabelsTextColor(int valueLabelsTextColor) {
        this.valueLabelsTextColor = valueLabelsTextColor;
    }

    public int getValueLabelBackgroundColor() {
        return valueLabelBackgroundColor;
    }

    public void setValueLabelBackgroundColor(int valueLabelBackgroundColor) {
        this.valueLabelBackgroundColor = valueLabelBackgroundColor;
    }

    public int getSlicesSpacing() {
        return slicesSpacing;
    }

    public PieChartData setSlicesSpacing(int slicesSpacing) {
        this.slicesSpacing = slicesSpacing;
        return this;
    }
}
