/*
 * A draggable, tappable label for a Tag inside a RelativeLayout. setTag shows the tag's title with
 * an optional type icon and makes the view clickable so taps reach performClick. While moveable,
 * onTouchEvent moves the view by raw finger deltas, writes its position back into the Tag as
 * fractions of the parent size, and turns a drag's final up event into a cancel. A real tap then
 * reaches performClick, which in edit mode opens a popup to remove the view or flip its side and
 * background.
 */
package com.solrevo.mua.ui.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrevo.mua.R;
import com.solrevo.mua.api.pojo.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * 标签
 */
public class TagView extends TextView {

    /**
     * The container this view is laid out in; it supplies the size used for the Tag's fractional
     * position and is the view this one is removed from on delete.
     */
    private final RelativeLayout parent;
    /**
     * Read from parent once, on the first touch handled while moveable, and kept afterwards; 0
     * means not read yet.
     */
    private float parentWidth = 0;
    private float parentHeight = 0;

    /**
     * Raw screen position of the previous touch event, used to compute each move's delta.
     */
    private int lastX;
    private int lastY;
    /**
     * Raw position of the press, used to judge whether the finger has left the touch slop.
     */
    private int downX;
    private int downY;
    private final int touchSlop;
    private boolean clickable = true;
    private boolean moveable = true;
    private boolean editMode = true;
    /**
     * Set on press and cleared once the finger leaves the slop; decides whether the up event may
     * count as a tap.
     */
    private boolean waitForClick = false;

    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
    private int ID_DEL = 1;
    private int ID_DIR = 2;
    private PopupMenu popupMenu = null;

    private Tag mtag;

    public TagView(Context context, RelativeLayout layoutTags, boolean clickable) {
        super(context);
        parent = layoutTags;

        this.clickable = clickable;
        setBackgroundResource(R.drawable.bg_tag_0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        float size = getResources().getDimensionPixelSize(R.dimen.text_small);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public Tag gettag() {
        return mtag;
    }

    /**
     * Only tag types 10, 20, 40 and 50 have an icon; any other type shows text only.
     */
    static private Map<Integer, Integer> iconMap =  new HashMap<Integer, Integer>() {{
            put(10, R.drawable.tag_10);
            put(20, R.drawable.tag_20);
            put(40, R.drawable.tag_40);
            put(50, R.drawable.tag_50);
    }};

    /**
     * Returns null for unmapped types. The icon is a square as wide as the text size, e.g. 36 by
     * 36 px for 36 px text, and tinted with SRC_IN so its shape renders in solid white.
     */
    private Drawable getLeftIcon(int type) {
        Drawable leftDrawable = null;

        if(iconMap.containsKey(type)) {
            int res = iconMap.get(type);
            leftDrawable = getContext().getResources().getDrawable(res);
            leftDrawable.setBounds(0, 0, (int)getTextSize(), (int)getTextSize());
            leftDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }

        return leftDrawable;
    }

    /**
     * Overloads View.setTag(Object); only calls whose argument is statically a Tag land here. Must
     * run before any touch while moveable, since dragging writes the position into the stored Tag.
     */
    public void setTag(Tag tag) {
        setText(tag.getTitle());
        
        Drawable leftDrawable = getLeftIcon(tag.getType());
        setCompoundDrawables(leftDrawable, null, null, null);

        // The gap between icon and text is half the text size, e.g. 18 px for 36 px text.
        int padding = (int)(getTextSize() / 2);
        setCompoundDrawablePadding(padding);
        
        mtag = tag;

        // A TextView is not clickable by default, and the base onTouchEvent only calls
        // performClick for clickable views.
        if (!isClickable()) setClickable(true);
    }

    /**
     * Dragging moves the view by the raw screen delta since the last event, then lets the base
     * class handle it too, so a short tap still ends in performClick and a drag does not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!moveable) {
            return super.onTouchEvent(event);
        }

        if (parentWidth == 0) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = lastX;
                downY = lastY;
                waitForClick = true;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // Moving past the slop from the press point, in any direction, ends the tap.
                if ((Math.abs((int) event.getRawX() - downX) > touchSlop
                        || Math.abs((int) event.getRawY() - downY) > touchSlop)) {
                    waitForClick = false;
                }

                // The new position is the current one plus the delta, e.g. left 200 and dx 15 give
                // 215; only the left edge is held at 0 or above.
                int left = getLeft() + dx;
                int top = getTop() + dy;
                if (left < 0) left = 0;

                int right = left + getWidth();
                int bottom = top + getHeight();
                // layout moves the view at once; the margins below keep it there when the parent
                // lays out again.
                layout(left, top, right, bottom);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
                lp.leftMargin = left;
                lp.topMargin = top;

                // Stored as fractions of the parent size, e.g. left 250 in a 1000 px wide parent
                // gives 0.25.
                mtag.setX(left / parentWidth);
                mtag.setY(top / parentHeight);

                // Updated after every move so the next delta counts only the movement since this
                // event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // A drag ends as a cancel for the base class, so it is not taken for a tap.
                if (!waitForClick) event.setAction(MotionEvent.ACTION_CANCEL);
                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    public boolean performClick() {
        // With clickable false no menu opens and the click listener is not called.
        if (clickable) {
            // Outside edit mode a tap only runs the ordinary click listener.
            if (!editMode) {
                return super.performClick();
            }

            // The menu and its listener are built on the first tap in edit mode and reused on
            // later taps.
            if (popupMenu == null) {
                popupMenu = new PopupMenu(getContext(), this);
                popupMenu.getMenu().add(0, ID_DEL, 0, "删除");
                popupMenu.getMenu().add(0, ID_DIR, 0, "切换方向");

                onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The ID_DEL item removes this view from parent; the Tag object is not
                        // touched here.
                        if (menuItem.getItemId() == ID_DEL) {
                            parent.removeView(TagView.this);
                        } else if (menuItem.getItemId() == ID_DIR) {
                            // Flipping to direct 1 anchors the view to the parent's right edge:
                            // with parentWidth 1000 and leftMargin 300, rightMargin becomes 700
                            // and leftMargin 0.
                            if (mtag.getDirect() == 0) {
                                mtag.setDirect(1);
                                setBackgroundResource(R.drawable.bg_tag_1);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                lp.rightMargin = (int)parentWidth - lp.leftMargin;
                                lp.leftMargin = 0;

                            } else {
                                // Flipping back drops the right anchor and rebuilds leftMargin the
                                // same way: parentWidth 1000 and rightMargin 700 give leftMargin
                                // 300.
                                mtag.setDirect(0);
                                setBackgroundResource(R.drawable.bg_tag_0);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                                lp.leftMargin = (int)parentWidth - lp.rightMargin;
                                lp.rightMargin = 0;
                            }
                            invalidate();

                        } else {
                            // Returning false leaves menu items other than the two added here
                            // unhandled.
                            return false;
                        }

                        return true;
                    }
                };

                popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
            }
            popupMenu.show();
            // After the popup is shown the click listener still runs.
            return super.performClick();
        }
        return false;
    }

}
