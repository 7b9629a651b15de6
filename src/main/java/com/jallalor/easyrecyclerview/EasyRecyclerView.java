/*
 * Inflates a layout holding the list and its progress, empty and error views, and keeps exactly
 * one of the four visible through show. Layout, decoration and scroll calls pass straight to the
 * inner list. setAdapter moves the data observer from the old adapter to the new one, so only the
 * current adapter's changes switch the state.
 */
package com.jallalor.easyrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cloud.anybuy.R;

/**
 * A list with a progress, an empty and an error state. It shows the list again, or the empty
 * view, whenever its adapter's rows are inserted, removed or all changed.
 */
public class EasyRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    private final View progressView, emptyView, errorView;
    private RecyclerView.Adapter adapter;
    /**
     * onItemRangeChanged keeps the base observer's empty body, so an in-place row update leaves
     * the current state showing.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // With zero items, for example after the adapter is cleared, the empty view replaces
            // the list; any other count shows the list.
            show(adapter.getItemCount() == 0 ? emptyView : recyclerView);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this frame, and it must define all four ids, because show
        // changes the visibility of every one of the four views.
        LayoutInflater.from(context).inflate(R.layout.easy_recycler_view, this);
        recyclerView = findViewById(R.id.easy_recycler_list);
        progressView = findViewById(R.id.easy_recycler_progress);
        emptyView = findViewById(R.id.easy_recycler_empty);
        errorView = findViewById(R.id.easy_recycler_error);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getErrorView() {
        return errorView;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        // adapter must not be null, because it is used here without a check.
        adapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(adapter);
        // The list shows at once, even for an empty adapter, until the adapter's first change or a
        // call to a state method.
        show(recyclerView);
    }

    /**
     * Shows the progress view until the adapter's first change.
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
        showProgress();
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View view) {
        for (View state : new View[]{recyclerView, progressView, emptyView, errorView}) {
            state.setVisibility(state == view ? VISIBLE : GONE);
        }
    }
}
