/*
 * A movement method for a TextView that places the cursor at the end of the text when it is
 * attached and on most focus changes. A press on a clickable span selects that span, and the
 * release runs its click. Any other touch goes to the framework's touch scrolling.
 */
package com.taldatia.media.extras;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Movement method that dispatches touches on clickable spans to the span
 * and otherwise falls back to plain touch scrolling.
 */
public class CustomMovementMethod extends LinkMovementMethod {

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Starts with a collapsed selection after the last character.
        Selection.setSelection(text, text.length());
    }


    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        // Focus arriving forward or down keeps the current selection whenever a layout exists; any
        // other direction moves the cursor to the end.
        if ((direction & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
            if (widget.getLayout() == null) {
                // This shouldn't be null, but do something sensible if it is.
                Selection.setSelection(text, text.length());
            }
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only press and release are checked for links; moves and cancels fall through to
        // scrolling.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns view coordinates into layout coordinates: a tap at x = 120 with 20 px of left
            // padding and scrollX 30 gives 120 - 20 + 30 = 130 along the line.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the offset returns every clickable span that covers that
            // character.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // The click runs on release; the press only highlights the span by selecting
                    // its full range.
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                // Consumed so Touch does not also scroll the text on a link tap.
                return true;
            }
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
