/*
 * Defines a text view whose marquee scrolls at a speed the caller chooses. It always reports
 * itself focused, and setSpeed uses reflection to reach the framework TextView's mMarquee object,
 * creating one when needed, and overwrite its speed field.
 */
package org.ixrotor.android.kit.srs.framework.base.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.joor.ReflectException;

import reflect.PageStateSaver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returning true regardless of real focus lets marquee ellipsizing, which TextView runs for a
     * focused or selected view, keep scrolling.
     */
    @Override
    public final boolean isFocused() {
        return true;
    }

    /**
     * Reads mMarquee and creates a TextView$Marquee when the field is still null. It then writes a
     * speed field whose name depends on the API level. Any lookup failure is rethrown as
     * ReflectException.
     */
    public void setSpeed(float pixelsPerSecond) {
        // Negative speeds are clamped to zero, so -20 becomes 0, while zero and positive values
        // pass through unchanged.
        float clamped = Math.max(pixelsPerSecond, 0.0f);
        float speed;
        Object marquee;
        try {
            speed = clamped + 0.0f;
            Class<?> cls = getClass();
            Field field;
            try {
                // A public field is tried first. When that fails, the loop checks declared fields
                // from this class upward until the superclass chain ends, and reports the original
                // public-lookup failure if none is found.
                field = cls.getField("mMarquee");
            } catch (NoSuchFieldException notPublic) {
                // walk up the class hierarchy looking for the declared field
                while (true) {
                    try {
                        field = (Field) PageStateSaver.makeAccessible(cls.getDeclaredField("mMarquee"));
                        break;
                    } catch (NoSuchFieldException notDeclared) {
                        cls = cls.getSuperclass();
                        if (cls == null) {
                            throw new ReflectException(notPublic);
                        }
                    }
                }
            }
            marquee = field.get(this);
        } catch (Exception error) {
            throw new ReflectException(getClass().getName(), error);
        }
        if (marquee == null) {
            Class<?> marqueeClass;
            try {
                // The marquee type is a nested class of android.widget.TextView, so it is looked
                // up by its binary name.
                marqueeClass = Class.forName("android.widget.TextView$Marquee");
            } catch (Exception error) {
                throw new ReflectException(error);
            }
            Object[] args = new Object[]{this};
            Class<?>[] argTypes = PageStateSaver.typesOf(args);
            PageStateSaver created;
            try {
                // The constructor taking exactly this view's runtime class is tried first; the
                // fallback scans every declared constructor for one whose parameter types
                // PageStateSaver.sameTypes accepts.
                created = PageStateSaver.newInstance(marqueeClass.getDeclaredConstructor(argTypes), args);
            } catch (NoSuchMethodException noExactMatch) {
                // fall back to any constructor whose parameters accept the arguments
                Constructor<?>[] declaredConstructors = marqueeClass.getDeclaredConstructors();
                int length = declaredConstructors.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        throw new ReflectException(noExactMatch);
                    }
                    Constructor<?> constructor = declaredConstructors[i];
                    if (PageStateSaver.sameTypes(constructor.getParameterTypes(), argTypes)) {
                        created = PageStateSaver.newInstance(constructor, args);
                        break;
                    }
                    i++;
                }
            }
            PageStateSaver self = new PageStateSaver(this);
            marquee = created.target;
            // The new marquee is stored back into mMarquee, so later calls find it and skip
            // creation.
            self.set(marquee, "mMarquee");
        }
        PageStateSaver marqueeRef;
        Float value;
        String fieldName;
        // From API 28 the field holds pixels per millisecond, so 50 pixels per second is written
        // as 0.05; older levels get the per-second value unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            marqueeRef = new PageStateSaver(marquee);
            value = speed / 1000.0f;
            fieldName = "mPixelsPerMs";
        } else {
            marqueeRef = new PageStateSaver(marquee);
            fieldName = "mPixelsPerSecond";
            value = speed;
        }
        marqueeRef.set(value, fieldName);
    }

}
