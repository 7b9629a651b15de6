package com.jallalor.easyrecyclerview.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerArrayAdapter whose items can be checked, with an edit mode its screen switches. The
 * checked items outlive the data: a reload keeps them until setCheckedData replaces them.
 */
public abstract class EditAbleRecyclerAdapter<T> extends RecyclerArrayAdapter<T> {

    public interface OnCheckChangedListener<T> {
        /**
         * position is the data position of the item whose check changed, -1 when many changed.
         */
        void onCheckChanged(EditAbleRecyclerAdapter<? extends T> adapter, int position, List<T> checkedData);

        void onEditModeChanged(EditAbleRecyclerAdapter<? extends T> adapter, boolean editMode);
    }

    private final List<T> checked = new ArrayList<>();
    private boolean editMode;
    private OnCheckChangedListener<T> listener;

    public EditAbleRecyclerAdapter(Context context) {
        super(context);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener<T> listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (listener != null) {
                listener.onEditModeChanged(this, editMode);
            }
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    public boolean isChecked(T item) {
        return checked.contains(item);
    }

    /**
     * A copy of the checked items, in the order they were checked.
     */
    public List<T> getCheckedData() {
        return new ArrayList<>(checked);
    }

    /**
     * notify redraws the item's row; a row whose own check box made the change needs none.
     */
    public void checkItem(T item, boolean notify) {
        if (!checked.contains(item)) {
            checked.add(item);
            checkChanged(item, notify);
        }
    }

    public void uncheckItem(T item, boolean notify) {
        if (checked.remove(item)) {
            checkChanged(item, notify);
        }
    }

    public void setCheckedData(Collection<? extends T> items) {
        checked.clear();
        checked.addAll(items);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onCheckChanged(this, -1, getCheckedData());
        }
    }

    public void checkAll() {
        setCheckedData(getAllData());
    }

    public void uncheckAll() {
        setCheckedData(new ArrayList<T>());
    }

    private void checkChanged(T item, boolean notify) {
        int position = getPosition(item);
        if (notify && position >= 0) {
            notifyItemChanged(headers.size() + position);
        }
        if (listener != null) {
            listener.onCheckChanged(this, position, getCheckedData());
        }
    }
}
