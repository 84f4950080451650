// Stand-in for the design library's FloatingActionButton (used here only as a field type).
package android.support.design.widget;

import android.content.Context;
import android.widget.ImageButton;

/**
 * Lacks the (Context, AttributeSet) constructor that layout inflation needs.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }
}
