/*
 * Lets list rows slide left to reveal menu buttons and tracks one open row. setAdapter wraps the
 * caller's adapter so every row is a MenuRow; onInterceptTouchEvent records the touch start and
 * the row under it and takes over the gesture once it turns horizontal; onTouchEvent then scrolls
 * that row and, on release, settles it open or closed. The fields touchedRow, openRow and swiping
 * carry this state between events, and rebinding a recycled row resets it.
 */
package com.branoro.ai.airconditioner.yb200.views.swiplist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left to show the buttons the menu creator gives for their view
 * type. Each row is wrapped: the adapter's view at full width, the buttons to its right. The row
 * wrapper carries the adapter view's tag, so getChildAt(i).getTag() still finds the view holder.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Pixels a finger may move before a drag can count as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Row under the last ACTION_DOWN, or null when the touch hit no MenuRow.
     */
    private MenuRow touchedRow;
    /**
     * The row left open by the last swipe; a touch on any other row closes it.
     */
    private MenuRow openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every row must be a MenuRow, so the adapter is wrapped; null stays null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // Off the rows pointToPosition gives INVALID_POSITION, the child index is then
            // negative and getChildAt returns null, so touchedRow becomes null.
            int position = pointToPosition((int) downX, (int) downY);
            View child = getChildAt(position - getFirstVisiblePosition());
            touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
            if (openRow != null && openRow != touchedRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            // Taking the gesture here sends the rest of it to onTouchEvent even when a child view
            // received the DOWN.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Rows whose menu has no width fall through to normal list handling.
        if (touchedRow != null && touchedRow.menuWidth() > 0) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE && (swiping || isSwipe(ev))) {
                swiping = true;
                // Example: menu width 200, closed row, finger moved 120 px left gives 0 + 120 =
                // 120; an open row dragged 50 px right gives 200 - 50 = 150; results are clamped
                // to 0..200.
                int base = touchedRow == openRow ? touchedRow.menuWidth() : 0;
                int x = (int) Math.max(0, Math.min(touchedRow.menuWidth(), base + downX - ev.getX()));
                touchedRow.scrollTo(x, 0);
                return true;
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
                // Snaps at half the menu width: with 200, a release at 120 opens to 200 and one at
                // 100 closes to 0.
                boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                touchedRow.scrollTo(open ? touchedRow.menuWidth() : 0, 0);
                openRow = open ? touchedRow : null;
                swiping = false;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // The move must pass the slop and be more horizontal than vertical, so vertical list
        // scrolling still works.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    /** The adapter's row view followed by the menu buttons, laid out beyond the right edge. */
    private class MenuRow extends ViewGroup {
        /**
         * Child 0; the buttons follow as children 1..n in menu order, which onMeasure relies on
         * when it maps child i to item i-1.
         */
        View content;
        SwipeMenu menu;
        /**
         * Updated on each bind, so a button click reports the row's current position.
         */
        int position;

        MenuRow(Context context) {
            super(context);
        }

        int menuWidth() {
            int w = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                w += item.getWidth();
            }
            return w;
        }

        void bind(View newContent, SwipeMenu newMenu, int newPosition) {
            position = newPosition;
            // The inner adapter may hand back the view it was given; only a different one is
            // swapped in.
            if (newContent != content) {
                if (content != null) {
                    removeView(content);
                }
                content = newContent;
                addView(content, 0);
            }
            // Buttons are rebuilt only on the first bind or a change of view type; otherwise the
            // old buttons and menu stay and the freshly created menu is not used.
            if (menu == null || menu.getViewType() != newMenu.getViewType()) {
                removeViews(1, getChildCount() - 1);
                menu = newMenu;
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    addView(button(menu.getMenuItems().get(i), i));
                }
            }
            setTag(content.getTag());
            // A recycled row starts closed and, if it was the open row, no longer counts as open.
            scrollTo(0, 0);
            if (openRow == this) {
                openRow = null;
            }
        }

        private TextView button(SwipeMenuItem item, final int index) {
            TextView button = new TextView(getContext());
            button.setBackground(item.getBackground());
            button.setText(item.getTitle());
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                    // Any click closes the row, whatever the listener returns.
                    scrollTo(0, 0);
                    openRow = null;
                }
            });
            return button;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Content gets the list's width exactly and chooses its own height; each button then
            // gets its item's width and the content's height.
            content.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.getMenuItems().get(i - 1).getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // The row reports only the content's width, so the buttons lie beyond the right edge
            // until the row is scrolled.
            setMeasuredDimension(content.getMeasuredWidth(), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int x = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Children are placed side by side from x = 0: content at 0..W, buttons from W
                // onward.
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    /** Wraps each row of the given adapter in a MenuRow. */
    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            // row.content is passed as convertView, so the inner adapter can reuse its own view
            // inside a recycled row.
            View content = adapter.getView(position, row.content, row);
            // A menu is built per call for this position's view type; with no creator it stays
            // empty and the row cannot slide.
            SwipeMenu menu = new SwipeMenu(getContext(), adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.bind(content, menu, position);
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
