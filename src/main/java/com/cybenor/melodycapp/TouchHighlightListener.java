/*
 * Tints a row's download icon while it is pressed and tells MainActivity which row is being
 * pressed.
 */
package com.cybenor.melodycapp;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class TouchHighlightListener implements View.OnTouchListener {
    final SongListAdapter adapter;
    final int position;

    TouchHighlightListener(SongListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // MULTIPLY blends highlightColor into the icon, and invalidate redraws it with the
                // new filter.
                view.getDrawable().setColorFilter(this.adapter.activity.highlightColor, PorterDuff.Mode.MULTIPLY);
                view.invalidate();
                this.adapter.activity.highlightResultPlay(this.position, view, this.adapter.activity.highlightColor);
                break;
            case MotionEvent.ACTION_UP:
            // Release and cancel both clear the tint; other actions, such as moves, leave it as
            // is.
            case MotionEvent.ACTION_CANCEL:
                view.getDrawable().clearColorFilter();
                view.invalidate();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own handling still delivers
        // the click to DownloadClickListener.
        return false;
    }
}
