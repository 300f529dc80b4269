package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.t_2;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import d2.b_2;
import d2.j_2;
import d2.k_2;

import t2.c_2;

/**
 * Check box tinted either by a tint from its style attributes or, when useMaterialThemeColors is
 * set, by a list built from theme colors.
 */
public class ThemedCheckBox extends t_2 {

    public ThemedCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, b_2.W);
    }

    // Enabled/checked state combinations used by the material theme tint list
    private static final int[][] stateLists = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    private static final int defaultStyle = j_2.s;

    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    /**
     * super receives the context wrapped with the default style's overlay, so later attribute
     * reads must go through getContext(), not the argument.
     */
    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Wrap the context with the theme overlay of the default style
        super(
                z2.a_2.wrap(context, attrs, defStyleAttr, defaultStyle),
                attrs,
                defStyleAttr);

        // Re-get the context if is was a wrapped context
        context = getContext();

        // Obtain our xml attributes set for this view and the base class styles
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, k_2.A4, defStyleAttr,
                        defaultStyle);

        // If there is an attribute not set, leave a null tint color to indicate that material
        // theme colors should be used for this app
        if (attributes.hasValue(k_2.B4)) {
            // This tint survives attach, because theme colors are applied there only while the
            // tint list is still null.
            CompoundButtonCompat.setButtonTintList(this, c_2.getColorStateList(
                    context, attributes, k_2.B4));

        }

        this.useMaterialThemeColors = attributes.getBoolean(k_2.C4, false);

        // No attribute may be read from the array after this.
        attributes.recycle();
    }

    public boolean isUseMaterialThemeColors() {
        return useMaterialThemeColors;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Lazy load to obtain material theme colors only when necessary and ready
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            // A tint already set from attributes or by a caller is kept.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false removes any button tint, including one that came from attributes.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    /**
     * Obtains the color state list containing the default material theme colors
     *
     * @return A color state list that contains the colors for the check box.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per view and cached, so theme changes after the first call are not picked up.
        if (this.tintList == null) {
            int colorPrimary = k2.b_2
                    .getColor(this, b_2.i);
            int colorOnSurface = k2.b_2
                    .getColor(this, b_2.l);
            int colorSurface = k2.b_2
                    .getColor(this, b_2.p);

            // Entry i pairs with stateLists row i. The third argument is 1.0 for checked, 0.54 for
            // unchecked and 0.38 for both disabled rows.
            int[] colorStateList = new int[stateLists.length];
            colorStateList[0] =
                    k2.b_2.layer(
                            colorSurface,
                            colorPrimary,
                            1.0f);
            colorStateList[1] =
                    k2.b_2.layer(
                            colorSurface,
                            colorOnSurface,
                            0.54f);
            colorStateList[2] =
                    k2.b_2.layer(
                            colorSurface,
                            colorOnSurface,
                            0.38f);
            colorStateList[3] =
                    k2.b_2.layer(
                            colorSurface,
                            colorOnSurface,
                            0.38f);

            this.tintList = new ColorStateList(stateLists, colorStateList);
        }

        return this.tintList;
    }

}
