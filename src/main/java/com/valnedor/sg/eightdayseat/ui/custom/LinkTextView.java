/*
 * A TextView that copies its current text into a SpannableString and marks each range of every
 * Link with the given color and, by default, bold type, then forwards a tapped link's data to a
 * LinkAdapter. setLinks works on the text already set, so setText must be called first, and a
 * later setText drops the spans.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class LinkTextView extends TextView {
    /**
     * Read when the text is drawn, so calling setLinkBold after setLinks takes effect on the next
     * redraw.
     */
    private boolean isBold = true;

    public LinkTextView(Context context) {
        super(context);

    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    public void setLinkBold(boolean isBold) {
        this.isBold = isBold;
    }

    public void setLinks(List<Link> links, final int linkColor,
                         final LinkAdapter linkAdaptor) {
        // A null or empty list returns early, leaving the text and movement method unchanged.
        if (links == null || links.size() == 0) return;


        SpannableString spanString = new SpannableString(this.getText());
        for (final Link link : links) {
            List<Integer[]> linkList = link.getLinkPositions();
            for (Integer[] position : linkList) {


                ClickableSpan clickSpan = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(linkColor);
                        if (isBold)
                            ds.setTypeface(Typeface.DEFAULT_BOLD);


                    }

                    @Override
                    public void onClick(View widget) {
                        // With no adapter, or a link that is not clickable, a tap plays no sound
                        // and sends no callback.
                        if (linkAdaptor != null && link.isClickable()) {
                            widget.playSoundEffect(SoundEffectConstants.CLICK);
                            linkAdaptor.onLinkClicked(link.getId(), link.getWord(),
                                    link.getAction());
                        }
                    }
                };

                // Offsets must lie within the text, or setSpan throws; exclusive flags keep text
                // typed at either edge out of the link.
                spanString.setSpan(clickSpan, position[0], position[1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        this.setHighlightColor(Color.LTGRAY);
        this.setText(spanString);
        // LinkMovementMethod routes each tap to the ClickableSpan under it; without it onClick is
        // never called.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
