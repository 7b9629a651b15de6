package com.jallalor.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over an array of items: the rows are [headers][data][footers][load-more footer].
 * Positions given to and by the data methods are data positions, the headers left out.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * A header or footer view.
     */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View view);
    }

    /**
     * Reports a tap on a data row; position is the data position and id its item id.
     */
    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, long id);
    }

    /**
     * onMoreShow asks for the next page: the more view came into sight under the data.
     */
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    /**
     * onErrorClick is the user's tap on the error view shown while the paging is paused.
     */
    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final List<ItemView> headers = new ArrayList<>();
    private final List<ItemView> footers = new ArrayList<>();
    private final List<T> objects = new ArrayList<>();
    private final Pager pager = new Pager();
    private final Context context;
    private boolean notifyOnChange = true;
    protected OnItemClickListener itemClickListener;
    protected RecyclerView recyclerView;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public int getViewType(int position) {
        return 0;
    }

    /**
     * Shows the item at the data position and reports taps on the row.
     */
    public void onBindItemViewHolder(final BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getDataPosition();
                if (itemClickListener != null && position >= 0) {
                    itemClickListener.onItemClick(recyclerView, holder, position, getItemId(position));
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The header, footer or load-more footer at an adapter position; null for a data row.
     */
    private ItemView extraAt(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        int footer = position - headers.size() - objects.size();
        if (footer < 0) {
            return null;
        }
        return footer < footers.size() ? footers.get(footer) : pager;
    }

    @Override
    public final int getItemCount() {
        return headers.size() + objects.size() + footers.size() + (pager.shown() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        ItemView view = extraAt(position);
        return view != null ? view.hashCode() : getViewType(position - headers.size());
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        List<ItemView> views = new ArrayList<>(headers);
        views.addAll(footers);
        views.add(pager);
        for (ItemView view : views) {
            if (view.hashCode() == viewType) {
                return new BaseViewHolder<Object>(view.onCreateView(parent));
            }
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        ItemView view = extraAt(position);
        if (view != null) {
            view.onBindView(holder.itemView);
        } else {
            holder.owner = this;
            onBindItemViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public int getCount() {
        return objects.size();
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    /**
     * A copy of the data.
     */
    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    /**
     * With false, data changes are not told to the list until the caller notifies it.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void add(T item) {
        insert(item, objects.size());
    }

    /**
     * Adds a page: a page shorter than the pager's page size, or an empty one, ends the paging.
     */
    public void addAll(Collection<? extends T> items) {
        boolean footer = pager.shown();
        int start = objects.size();
        objects.addAll(items);
        pager.loaded(items.size());
        rowsChanged(start, items.size(), true, footer);
    }

    public void insert(T item, int position) {
        boolean footer = pager.shown();
        objects.add(position, item);
        rowsChanged(position, 1, true, footer);
    }

    public void update(T item, int position) {
        objects.set(position, item);
        if (notifyOnChange) {
            notifyItemChanged(headers.size() + position);
        }
    }

    public void remove(T item) {
        int position = objects.indexOf(item);
        if (position >= 0) {
            remove(position);
        }
    }

    public void remove(int position) {
        boolean footer = pager.shown();
        objects.remove(position);
        rowsChanged(position, 1, false, footer);
    }

    /**
     * Empties the data and starts the paging over.
     */
    public void clear() {
        objects.clear();
        pager.state = Pager.MORE;
        pager.asked = false;
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addHeader(ItemView view) {
        headers.add(view);
        notifyItemInserted(headers.size() - 1);
    }

    public void removeAllHeader() {
        int count = headers.size();
        headers.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        notifyItemInserted(headers.size() + objects.size() + footers.size() - 1);
    }

    public void setMore(@LayoutRes int res, OnMoreListener listener) {
        pager.moreRes = res;
        setMore((View) null, listener);
    }

    public void setMore(View view, OnMoreListener listener) {
        boolean footer = pager.shown();
        pager.moreView = view;
        pager.moreListener = listener;
        footerChanged(footer);
    }

    public void setError(@LayoutRes int res, OnErrorListener listener) {
        boolean footer = pager.shown();
        pager.errorRes = res;
        pager.errorListener = listener;
        footerChanged(footer);
    }

    /**
     * A page failed: the error view shows under the data and no page is asked for until resumeMore.
     */
    public void pauseMore() {
        pager.setState(Pager.PAUSED);
    }

    /**
     * The more view shows again and asks for the next page once in sight.
     */
    public void resumeMore() {
        pager.setState(Pager.MORE);
    }

    public Pager getPager() {
        return pager;
    }

    /**
     * Tells the list of data rows inserted or removed, then of the load-more footer, which shows
     * only under data.
     */
    private void rowsChanged(int start, int count, boolean inserted, boolean footer) {
        if (!notifyOnChange) {
            return;
        }
        if (inserted) {
            notifyItemRangeInserted(headers.size() + start, count);
        } else {
            notifyItemRangeRemoved(headers.size() + start, count);
        }
        footerChanged(footer);
    }

    /**
     * A footer still shown is bound again, so that in sight it asks for the page after a new one.
     */
    private void footerChanged(boolean was) {
        int position = headers.size() + objects.size() + footers.size();
        boolean now = pager.shown();
        if (was && now) {
            notifyItemChanged(position);
        } else if (was) {
            notifyItemRemoved(position);
        } else if (now) {
            notifyItemInserted(position);
        }
    }

    /**
     * The load-more footer: in sight it asks once for the next page; paused, it shows the error
     * view instead; a short page ends the paging and takes it away.
     */
    public class Pager implements ItemView, View.OnClickListener {
        static final int MORE = 0, PAUSED = 1, END = 2;
        int state = MORE;
        int pageSize, moreRes, errorRes;
        boolean asked;
        View moreView, errorView;
        OnMoreListener moreListener;
        OnErrorListener errorListener;

        /**
         * Pages shorter than this end the paging; without it only an empty page does.
         */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        boolean shown() {
            return !objects.isEmpty()
                    && (state == MORE ? moreListener != null : state == PAUSED && errorListener != null);
        }

        void loaded(int count) {
            state = count == 0 || count < pageSize ? END : MORE;
            asked = false;
        }

        void setState(int state) {
            boolean footer = shown();
            this.state = state;
            asked = false;
            footerChanged(footer);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return box;
        }

        @Override
        public void onBindView(View view) {
            ViewGroup box = (ViewGroup) view;
            if (state == MORE && moreView == null) {
                moreView = LayoutInflater.from(box.getContext()).inflate(moreRes, box, false);
            } else if (state == PAUSED && errorView == null) {
                errorView = LayoutInflater.from(box.getContext()).inflate(errorRes, box, false);
            }
            View shown = state == MORE ? moreView : errorView;
            if (shown.getParent() != box) {
                box.removeAllViews();
                if (shown.getParent() != null) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
                box.addView(shown);
            }
            shown.setOnClickListener(this);
            if (state == PAUSED) {
                errorListener.onErrorShow();
            } else if (!asked) {
                asked = true;
                // asked after the layout pass, which the new page must not land in
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (state == MORE && shown()) {
                            moreListener.onMoreShow();
                        }
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            if (v == errorView && state == PAUSED) {
                errorListener.onErrorClick();
            } else if (v == moreView) {
                moreListener.onMoreClick();
            }
        }
    }
}
