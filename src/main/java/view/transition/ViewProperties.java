/*
 * Static facade over view helpers: the static initializer picks one implementation for the
 * platform (API 29 and above or older), and every matrix, alpha, bounds and transform call is
 * forwarded to it. Two Property objects expose translation alpha and clip bounds, so animators can
 * read and write them by name. Window IDs and overlays are built with the API 18 wrapper types on
 * every API level.
 */
package view.transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

abstract class ViewProperties {
    /**
     * Set during class initialization, before any forwarding method can run.
     */
    private static ViewUtilsBase impl;
    static final Property TRANSLATION_ALPHA;
    static final Property CLIP_BOUNDS;

    static void transformMatrixToLocal(View view, Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }

    static void setAnimationMatrix(View view, Matrix matrix) {
        impl.setAnimationMatrix(view, matrix);
    }

    static void setTranslationAlpha(View view, float alpha) {
        impl.setTranslationAlpha(view, alpha);
    }

    static float getTranslationAlpha(View view) {
        return impl.getTranslationAlpha(view);
    }

    static void saveNonTransitionAlpha(View view) {
        impl.saveNonTransitionAlpha(view);
    }

    static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    static void setLeft(View view, int left) {
        impl.setLeft(view, left);
    }

    static void resetTransforms(View view) {
        impl.resetTransforms(view);
    }

    static WindowIdImpl createWindowId(View view) {
        return new WindowIdApi18(view);
    }

    static ViewOverlay createOverlay(View view) {
        return new ViewOverlayApi18(view);
    }

    static {
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ViewUtilsApi29();
        } else {
            impl = new ViewUtilsApi22();
        }
        // The typed get/set overloads do the work; the Object overrides cast and delegate, so a
        // non-View target or a wrong value type fails with ClassCastException.
        TRANSLATION_ALPHA = new Property(Float.class, "translationAlpha") {
            public Float get(View object) {
                return ViewProperties.getTranslationAlpha(object);
            }

            public void set(View object, Float value) {
                ViewProperties.setTranslationAlpha(object, value.floatValue());
            }

            @Override
            public Object get(Object object) {
                return get((View) object);
            }

            @Override
            public void set(Object object, Object value) {
                set((View) object, (Float) value);
            }
        };
        CLIP_BOUNDS = new Property(Rect.class, "clipBounds") {
            public Rect get(View view) {
                // Delegates to ViewCompat so the same property works across API levels.
                return ViewCompat.getClipBounds(view);
            }

            public void set(View view, Rect value) {
                ViewCompat.setClipBounds(view, value);
            }

            @Override
            public Object get(Object object) {
                return get((View) object);
            }

            @Override
            public void set(Object object, Object value) {
                set((View) object, (Rect) value);
            }
        };
    }
}
