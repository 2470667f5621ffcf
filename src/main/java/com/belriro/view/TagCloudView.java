/*
 * Lays string tags out left to right as tappable text views, wrapping to a new row when the next
 * one would pass the view's width. setTags rebuilds the children and the list that mirrors them.
 * onMeasure and onLayout then walk the children with the same wrap rule, so the measured height
 * matches where children are placed. One 8 dp gap separates tags across and rows down, and also
 * sets each tag's padding.
 */
package com.belriro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belriro.exam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in rows that wrap; a tap reports the tag's position.
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position, TextView tv);
    }

    /**
     * Holds the same TextViews as the children, in the same order; getTagList hands out this list
     * itself.
     */
    private final ArrayList<TextView> tagList = new ArrayList<TextView>();
    private final int gap;
    private OnTagClickListener listener;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8 dp to pixels, for example 16 px at a density of 2.
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        // Both are cleared, so a call replaces the tags rather than adding to them.
        removeAllViews();
        tagList.clear();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TextView tv = new TextView(getContext());
            tv.setText(tags.get(i));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(gap * 2, gap, gap * 2, gap);
            tv.setBackgroundResource(R.drawable.background_tag_selector);
            tv.setTextColor(getResources().getColor(R.color.text_secondary_color));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTagClick(position, tv);
                    }
                }
            });
            tagList.add(tv);
            addView(tv);
        }
    }

    public ArrayList<TextView> getTagList() {
        return tagList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // The x > 0 test keeps a tag wider than the row on a row of its own instead of
            // wrapping before it. With width 300, gap 16 and tags 120 wide, x goes 0, 136, 272;
            // the third tag gives 392 > 300 and starts a new row at y = rowHeight + 16.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the rows plus vertical padding; with no tags it is the padding alone.
        setMeasuredDimension(width, y + rowHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // This must repeat onMeasure's wrap rule exactly, or children land outside the
            // measured height.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
