/*
 * RecyclerView that places header views before the caller's items by wrapping the caller's adapter
 * in HeaderAdapter, which shifts every data position by the header count. Paging works as a
 * handshake: onScrolled asks for more only after a load has reported more data, sets loading, and
 * waits for notifyLoadMoreSuccessful to clear it. The list also offers a confirm dialog whose OK
 * button calls the registered OnLoadDialogInterface.
 */
package com.brivanor.app.xiaoshiguang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表：可加头部（排在数据前面）；滑到末尾且还有数据时回调加载更多；
 * 数据变了由调用者 notifyLoadMoreSuccessful / notifyDataChanged / notifyPosition 刷新
 */
public class NiuRecycleView extends RecyclerView {
    /**
     * Header view types start here and count up, one per header, so each type maps back to a
     * header index; the inner adapter's view types must stay outside that range.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE + 1000;

    private final List<View> headerViews = new ArrayList<>();
    private HeaderAdapter headerAdapter;
    private AutoLoadMoreListener loadMoreListener;
    private OnLoadDialogInterface onLoadDialogInterface;
    /** 上一次加载是否说还有更多；第一次加载完成前不加载更多 */
    private boolean hasMore;
    /**
     * Set when a load-more callback is posted and cleared only by notifyLoadMoreSuccessful, so the
     * caller must call that even after a failed load, or paging stops.
     */
    private boolean loading;

    public NiuRecycleView(Context context) {
        super(context);
    }

    public NiuRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NiuRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 调用者的 adapter 包在头部之后 */
    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter empties the list; headers show only with a non-null adapter.
        headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(headerAdapter);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Before setAdapter this has no visible effect; getItemCount reads the header list once an
        // adapter is attached.
        notifyDataChanged();
    }

    public void setLoadMoreListener(AutoLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** 一页加载完：刷新列表，hasMore 为 false 时不再加载更多 */
    public void notifyLoadMoreSuccessful(boolean hasMore) {
        this.hasMore = hasMore;
        this.loading = false;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    /** position 为数据里的位置 */
    public void notifyPosition(int position) {
        if (headerAdapter != null) {
            // Example: with one header, data position 3 refreshes adapter position 4.
            headerAdapter.notifyItemChanged(position + headerViews.size());
        }
    }

    /** 确认框，点确定回调 onLoadDialogInterface.onPositive() */
    public void loadDialog(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onLoadDialogInterface != null) {
                            onLoadDialogInterface.onPositive();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public OnLoadDialogInterface getOnLoadDialogInterface() {
        return onLoadDialogInterface;
    }

    public void setOnLoadDialogInterface(OnLoadDialogInterface onLoadDialogInterface) {
        this.onLoadDialogInterface = onLoadDialogInterface;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // GridLayoutManager extends LinearLayoutManager, so grids page too; other layout managers
        // never trigger loads.
        if (loadMoreListener == null || !hasMore || loading || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int count = layoutManager.getItemCount();
        // count above the header count means at least one data item exists. With 2 headers and 10
        // items, count is 12 and loading starts when position 11 is visible.
        if (count > headerViews.size() && layoutManager.findLastVisibleItemPosition() == count - 1) {
            loading = true;
            // 不在布局过程中回调
            post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
    }

    public interface AutoLoadMoreListener {
        void onLoadMore();
    }

    public interface OnLoadDialogInterface {
        void onPositive();
    }

    /** 头部在前，其后是调用者的 adapter；调用者 adapter 自己的刷新照样生效 */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        HeaderAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Inside this observer the notify calls reach HeaderAdapter, which re-issues
                    // the inner adapter's change with positions shifted by the header count.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // A move is refreshed in full instead of offsetting both positions.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) {
                // Example: with two headers, positions 0 and 1 get types HEADER_TYPE and
                // HEADER_TYPE + 1, and position 2 maps to inner position 0.
                return HEADER_TYPE + position;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headerViews.size()) {
                // ViewHolder is abstract, hence the empty anonymous subclass wrapping the header
                // view itself.
                return new ViewHolder(headerViews.get(viewType - HEADER_TYPE)) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Headers are shown as given and need no binding.
            if (position >= headerViews.size()) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }
    }
}
