/*
 * Puts the wheel methods that the time dialogs call onto a NumberPicker. setAdapter copies the
 * adapter's texts into displayed values over the range 0 to n-1. setCyclic records the wrap
 * setting so that setAdapter can apply it again.
 */
package cn.valmevex.doctor.view.time;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * 滚轮选择控件
 * The platform's NumberPicker does the wheel's work; the adapter's items are its displayed values
 * and the current item is its value.
 */
public class WheelView extends NumberPicker {
    private boolean cyclic;

    public WheelView(Context context) {
        super(context);
        // Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
        // rather than by typing.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * The platform wheel always shows three rows, so the count is not used.
     */
    public void setVisibleItems(int count) {
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        String[] values = new String[adapter.getItemsCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = adapter.getItem(i);
        }
        // Old texts are cleared before the range changes, so they are never paired with a range of
        // a different size. An empty adapter gives the range 0 to 0 with no texts.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(values.length - 1, 0));
        if (values.length > 0) {
            setDisplayedValues(values);
        }
        // NumberPicker only wraps once its range is known, so the setting is applied again here.
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
