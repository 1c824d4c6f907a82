/*
 * A single shared link handler for TextViews. When a tap lands on any clickable span, it opens the
 * detail screen for the news id most recently passed to getInstance(String), and the span's own
 * action does not run. Taps that hit no span, and all other touch actions, get the standard
 * LinkMovementMethod handling.
 */
package ro.norvatia.stiripesurse;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {           
    /**
     * This is static, so every view using the single instance shares it and the latest
     * getInstance(String) call decides which news opens. The no-argument getInstance leaves it
     * unchanged.
     */
    private static String news_id;

    private static CustomLinkMovementMethod sInstance;
    
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }

        return sInstance;
    }

    public static MovementMethod getInstance(String news_id_) {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }
        news_id = news_id_;

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();               
        if (action == MotionEvent.ACTION_UP) {               
            int x = (int) event.getX();               
            int y = (int) event.getY();               
            // Turns view coordinates into text layout coordinates by removing the padding and
            // adding the scroll. For example, x 120 with 16 px left padding and no scroll gives
            // 104.
            x -= widget.getTotalPaddingLeft();               
            y -= widget.getTotalPaddingTop();               
            x += widget.getScrollX();               
            y += widget.getScrollY();
            Layout layout = widget.getLayout();               
            int line = layout.getLineForVertical(y);               
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off,    ClickableSpan.class);
            
            if (link.length != 0) {
            	// a link was tapped: open the news detail
                Intent intent = new Intent(widget.getContext(), DetailActivity.class);
                // news_id must hold a decimal integer, or parseInt throws. Because super is
                // skipped, the span's onClick never runs.
                intent.putExtra("id", Integer.parseInt(news_id));
                widget.getContext().startActivity(intent);
                return false;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
