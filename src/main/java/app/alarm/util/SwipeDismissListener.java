/*
 * Tracks one touch sequence at a time in shared fields. ACTION_DOWN picks the row and remembers
 * where the finger landed, ACTION_MOVE decides once whether the gesture is a sideways swipe and
 * then moves the row, and ACTION_UP or ACTION_CANCEL puts the row back and may report it to
 * onDismiss. The scroll listener from makeScrollListener pauses swiping through setEnabled, so the
 * list should get both this touch listener and that scroll listener.
 */
package app.alarm.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener for a ListView: a row dragged sideways follows the finger, and if it is let go
 * past a third of the list's width it is handed to the callbacks' onDismiss. A shorter drag puts
 * the row back.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public ListView listView;
    public DismissCallbacks callbacks;
    /**
     * Distance in pixels a finger may move before the gesture counts as a drag, as the platform
     * scales it for the screen.
     */
    public int slop;
    public boolean paused = false;
    public boolean swiping = false;
    public float downX, downY;
    public int downPosition = ListView.INVALID_POSITION;
    public View downView;

    public SwipeDismissListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    // lo swipe resta fermo mentre l'utente scorre la lista
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only finger-driven scrolling pauses swiping; idle and fling both turn it back
                // on.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // cerco la riga toccata
                downView = null;
                swiping = false;
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (!paused && downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // Child views exist only for visible rows, so the adapter position is turned
                    // into a child index: position 12 with the first visible row at 10 gives child
                    // 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getX();
                    downY = event.getY();
                }
                // The list still gets the touch, so a plain tap stays a click.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) {
                    break;
                }
                float deltaX = event.getX() - downX;
                // The swipe starts once, when the sideways move passes slop and is larger than the
                // vertical one; with slop 16, a move of 20 across and 30 down stays a scroll.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaX) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    // From here the list no longer scrolls nor clicks: it is sent a cancel.
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    break;
                }
                // Only a lifted finger dismisses, and the distance is measured from the down point
                // at release: on a list 900 pixels wide the row must be more than 300 pixels away,
                // by integer division.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - downX) > listView.getWidth() / 3;
                boolean consumed = swiping;
                // la riga torna al suo posto; se è stata tolta, la lista viene rifatta da onDismiss
                downView.setTranslationX(0);
                downView = null;
                swiping = false;
                if (dismiss) {
                    callbacks.onDismiss(listView, new int[]{downPosition});
                }
                // Returning true after a swipe keeps the list from treating the release as a tap.
                return consumed;
        }
        return false;
    }
}
