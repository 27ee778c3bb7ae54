/*
 * Builds a context themed from a view's attributes. resolveStyleAttr reads the themeOverlay
 * attribute through the given default style, and when it names a style the context is wrapped in a
 * ContextThemeWrapper with that style. A theme given on the attribute set by android:theme, or
 * failing that by the app theme attribute, is then applied on top of it.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import styling.ResAttrs;

public abstract class ThemeUtils {
    /**
     * Order matters: index 0 is android:theme and index 1 is the app attribute, and
     * resolveThemeOverlay reads them by these positions.
     */
    private static final int[] themeAttrs = {android.R.attr.theme, ResAttrs.theme};
    private static final int[] styleAttrs = {ResAttrs.themeOverlay};

    private static int resolveThemeOverlay(Context context,AttributeSet attributeSet){
        TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int overlay = styledAttrs.getResourceId(0, 0);
        int themePattr = styledAttrs.getResourceId(1, 0);
        styledAttrs.recycle();
        // The app attribute is used only when android:theme is absent.
        if(overlay==0) overlay = themePattr;
        return overlay;
    }

    private static int resolveStyleAttr(Context context,AttributeSet attrs, int defStyleAttr, int defStyleRes){
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int themeattr = styledAttrs.getResourceId(0, 0);
        styledAttrs.recycle();
        return themeattr;
    }

    public static Context createThemedContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes){
        int themeAttr = resolveStyleAttr(context,attributeSet,defStyleAttr,defStyleRes);
        // Wrap only when a theme is set and the context doesn't already carry it
        boolean alreadyThemed = context instanceof ContextThemeWrapper && ((ContextThemeWrapper)context).c()==themeAttr;
        if(themeAttr!=0 && !alreadyThemed){
            Context themedContext = new ContextThemeWrapper(context,themeAttr);
            int themeOverlay = resolveThemeOverlay(context,attributeSet);
            if(themeOverlay!=0)
                themedContext.getTheme().applyStyle(themeOverlay,true);
            return themedContext;
        }else{
            return context;
        }
    }
}
