/*
 * Tints an image view's drawable with a color picked from a color state list for the view's
 * current drawable state. The list comes from index 0 of the styled attributes read at
 * construction, or from setColorFilter(ColorStateList), which also applies the matching color at
 * once. drawableStateChanged reapplies the color only for stateful lists.
 */
package com.apps.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.resources.AttrIdTable;

public class DrawerIconView extends ImageView {

    private ColorStateList colorStateList;
    
    public DrawerIconView(Context context, AttributeSet attributes) {
        super(context, attributes);
        
        loadAttributes(context, attributes, 0);
    }
    
    private void loadAttributes(Context iContext, AttributeSet iAttributes, int defStyle) {
        TypedArray a = iContext.obtainStyledAttributes(iAttributes, AttrIdTable.drawerIconViewAttrs);
        colorStateList = a.getColorStateList(0);
        a.recycle();
    }
    
    private void updateColorFilter() {
        int color = colorStateList.getColorForState(getDrawableState(), 0);
        setColorFilter(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (colorStateList != null && colorStateList.isStateful()) {
            updateColorFilter();
        }
    }

    public void setColorFilter(ColorStateList iColorStateList) {
        colorStateList = iColorStateList;
        // iColorStateList must not be null; when no entry matches the current state the lookup
        // yields 0.
        int color = colorStateList.getColorForState(getDrawableState(), 0);
        super.setColorFilter(color);
    }
}
