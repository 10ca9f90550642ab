/*
 * Lays out children like a FrameLayout and paints a border over them with a BorderDrawer, which is
 * either named by class in XML attributes or passed in from code. readAttributes creates the named
 * class by reflection through a constructor that takes the host View. It then hands the drawer the
 * color, width and shadow values, and pads the layout by border width plus shadow radius so that
 * the children sit inside the border. dispatchDraw draws the border after the children on each
 * pass.
 */
package com.melsabex.view.widget.decorate.border;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.melsabex.view.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.ixrotor.util.log.Logger;

public class BorderFrameLayout extends FrameLayout {

    private BorderDrawer borderDrawer;

    public BorderFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Without attributes nothing is read and no drawer is set, so the layout draws no border.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BorderFrameLayout);
            String borderClass = ta.getString(R.styleable.BorderFrameLayout_bfl_borderClass);
            // The defaults here are raw pixels, and the pixel sizes are widened to float for the
            // drawer.
            float borderWidth = ta.getDimensionPixelSize(R.styleable.BorderFrameLayout_bfl_borderWidth,
                    20);
            int borderColor = ta.getColor(R.styleable.BorderFrameLayout_bfl_borderColor,
                    Color.WHITE);
            int shadowColor = ta.getColor(R.styleable.BorderFrameLayout_bfl_shadowColor,
                    Color.BLACK);
            float shadowRadius = ta.getDimensionPixelSize(R.styleable.BorderFrameLayout_bfl_shadowRadius,
                    10);
            float shadowOffsetX = ta.getDimensionPixelSize(R.styleable.BorderFrameLayout_bfl_shadowOffsetX,
                    5);
            float shadowOffsetY = ta.getDimensionPixelSize(R.styleable.BorderFrameLayout_bfl_shadowOffsetY,
                    5);

            ta.recycle();

            // An empty or missing class name leaves the drawer null, with no border and no added
            // padding.
            if (!TextUtils.isEmpty(borderClass)) {
                try {
                    Class clazz = Class.forName(borderClass);
                    Constructor constructor = clazz.getConstructor(View.class);
                    borderDrawer = (BorderDrawer) constructor.newInstance(this);
                } catch (ClassNotFoundException
                        | IllegalAccessException
                        | InstantiationException
                        | NoSuchMethodException
                        | InvocationTargetException e) {
                    // Any reflection failure is only logged; the drawer stays null, so the steps
                    // below are skipped.
                    Logger.error(e);
                }
            }

            if (borderDrawer != null) {
                borderDrawer.setBorderColor(borderColor);
                borderDrawer.setBorderWidth(borderWidth);
                borderDrawer.setShadow(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
                // With the defaults, 20 + 10 gives 30 pixels of padding on every side; the
                // fractional part of the sum is truncated.
                int padding = (int) (borderWidth + shadowRadius);
                if (padding > 0) {
                    setPadding(padding, padding, padding, padding);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borderDrawer != null) {
            borderDrawer.draw(canvas);// drawn after the children so the border stays on top
        }
    }

    /**
     * Padding is applied only when positive, so a drawer with zero width and radius keeps whatever
     * padding was there before.
     */
    public void setBorder(BorderDrawer drawer) {
        borderDrawer = drawer;
        int padding = (int) (borderDrawer.getBorderWidth() + borderDrawer.getShadowRadius());
        if (padding > 0) {
            setPadding(padding, padding, padding, padding);
        }
    }


}
