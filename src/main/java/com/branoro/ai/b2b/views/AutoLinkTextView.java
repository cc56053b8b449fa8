/*
 * Text view that turns spans wrapped in a custom al tag inside HTML into coloured, clickable
 * regions. setAutoLinkText parses the HTML with a tag handler that records where each al span
 * starts and ends. It then attaches a clickable span and a colour span over that range. Every such
 * span forwards clicks to the single listener set through setListener.
 */
package com.branoro.ai.b2b.views;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branoro.ai.b2b.R;

import org.xml.sax.XMLReader;

public class AutoLinkTextView extends TextView {
    public static final String TAG = "AutoLinkTextView";

    private View.OnClickListener mListener;

    public AutoLinkTextView(Context context) {
        super(context);
        initialize();
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * LinkMovementMethod routes touches to clickable spans. It is skipped in the layout editor's
     * edit mode.
     */
    private void initialize() {

        if (!this.isInEditMode()) {
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setListener(View.OnClickListener l) {
        mListener = l;
    }

    public void setAutoLinkText(String text) {
        this.setText(Html.fromHtml(text, null, new AutoLinkTagHandler()));

    }

    public class AutoLinkTagHandler implements Html.TagHandler {

        private int startIndex = 0;

        private int stopIndex = 0;

        public AutoLinkTagHandler() {
        }

        /**
         * The tag name is matched case-insensitively, and this handler ignores every other tag.
         */
        @Override
        public void handleTag(final boolean opening, final String tag, final Editable output, final
        XMLReader xmlReader) {
            if (tag.toLowerCase().equals("al")) {

                if (opening) {
                    start(output);
                } else {
                    end(output);
                }
            }
        }

        /**
         * Start and end share single fields, so a closing tag always pairs with the most recent
         * opening tag, and al tags do not nest.
         */
        public void start(Editable output) {
            startIndex = output.length();
        }

        /**
         * For "Read <al>terms</al>", the opening tag sees 5 characters of output and the closing
         * tag sees 10, so both spans cover positions 5 to 10. The exclusive flags keep text typed
         * at either edge outside the link.
         */
        public void end(Editable output) {
            stopIndex = output.length();
            output.setSpan(new AutoLinkSpan(), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                    .menu_item_tip1_color)), startIndex,
                    stopIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * The listener is not told which link was hit, since all links share the view's listener.
         * Nothing happens while the listener is null.
         */
        private class AutoLinkSpan extends ClickableSpan implements View.OnClickListener {

            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onClick(widget);
                }
            }
        }
    }
}
