/*
 * Reads one string attribute from the layout when the button is inflated. It keeps that string so
 * the code can tell the buttons apart, and stores "" when the attribute is missing.
 */
package co.torsanex.videoeditor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import co.torsanex.videoeditor.R;

/**
 * A checkable button for one filter. The filter's name comes from the layout's filter attribute;
 * the button without one stands for no filter ("").
 */
public class FilterButton extends CompoundButton {

    private String filter;

    public FilterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FilterButton);
        filter = attributes.getString(R.styleable.FilterButton_filter);
        // The TypedArray is recycled right after the one read it is needed for.
        attributes.recycle();
        // Replacing null with "" means getFilter never returns null, so callers can use equals on
        // it directly.
        if (filter == null) {
            filter = "";
        }
    }

    public String getFilter() {
        return filter;
    }
}
