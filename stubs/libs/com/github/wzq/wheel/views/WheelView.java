// Stand-in for the wheel address picker library (com.github.wzq.wheel): one wheel, here a
// scrolling single-choice list; tapping a row makes it the current item.
package com.github.wzq.wheel.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class WheelView extends ListView {
    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private int currentItem;
    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    /** Replaces the rows and selects the first one without notifying the listener. */
    public void setItems(List<String> items) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        currentItem = 0;
        if (!items.isEmpty()) {
            setItemChecked(0, true);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (getAdapter() == null || index < 0 || index >= getAdapter().getCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        setItemChecked(index, true);
        setSelection(index);
        if (old != index && listener != null) {
            listener.onChanged(this, old, index);
        }
    }
}
