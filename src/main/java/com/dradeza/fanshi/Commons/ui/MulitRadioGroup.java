/*
 * Keeps one selection among radio buttons at any depth below the group, whereas a plain RadioGroup
 * only tracks its direct children. When an Item is checked, it climbs its parents to the nearest
 * group and reports its id. The group then records that id and unchecks the button that was
 * checked before. check(id) goes through the button's own setChecked, so both paths end in
 * setCheckedId.
 */
package com.dradeza.fanshi.Commons.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons sit in nested rows (a line layout per row): one selection across
 * all rows. Its buttons are MulitRadioGroup.Item, which report their checks to the group.
 */
public class MulitRadioGroup extends RadioGroup {
    private int checkedId = View.NO_ID;

    public MulitRadioGroup(Context context) {
        super(context);
    }

    public MulitRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void check(int id) {
        View button = findViewById(id);
        // For NO_ID, or an id with no button below the group, the id is only recorded or cleared
        // and no view is touched.
        if (id != View.NO_ID && button instanceof CompoundButton) {
            ((CompoundButton) button).setChecked(true);
        } else {
            setCheckedId(id);
        }
    }

    @Override
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    private void setCheckedId(int id) {
        if (id == checkedId) {
            return;
        }
        // The old view is looked up before checkedId changes, because the old id is lost
        // afterwards.
        View old = checkedId == View.NO_ID ? null : findViewById(checkedId);
        checkedId = id;
        if (old instanceof CompoundButton) {
            ((CompoundButton) old).setChecked(false);
        }
    }

    public static class Item extends RadioButton {
        public Item(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setChecked(boolean checked) {
            super.setChecked(checked);
            ViewParent parent = getParent();
            // Only a checked button looks for its group; unchecking reports nothing.
            while (checked && parent != null && !(parent instanceof MulitRadioGroup)) {
                parent = parent.getParent();
            }
            if (checked && parent != null) {
                ((MulitRadioGroup) parent).setCheckedId(getId());
            }
        }
    }
}
