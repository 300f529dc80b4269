package widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Check box tinted either by a tint from its style attributes or, when useMaterialThemeColors is
 * set, by a list built from theme colors.
 */
public class ThemedCheckBox extends AppCompatCheckBox {

    public ThemedCheckBox(@NonNull Context context) {
        this(context, null);
    }

    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    // Enabled/checked state combinations used by the material theme tint list
    private static final int[][] stateLists = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    private static final int defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    /**
     * super receives the context wrapped with the default style's overlay, so later attribute
     * reads must go through getContext(), not the argument.
     */
    public ThemedCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Wrap the context with the theme overlay of the default style
        super(
                MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyle),
                attrs,
                defStyleAttr);

        // Re-get the context if is was a wrapped context
        context = getContext();

        // Obtain our xml attributes set for this view and the base class styles
        TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        context, attrs, R.styleable.MaterialCheckBox, defStyleAttr,
                        defaultStyle);

        // If there is an attribute not set, leave a null tint color to indicate that material
        // theme colors should be used for this app
        if (attributes.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            // This tint survives attach, because theme colors are applied there only while the
            // tint list is still null.
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(
                    context, attributes, R.styleable.MaterialCheckBox_buttonTint));

        }

        this.useMaterialThemeColors = attributes.getBoolean(
                R.styleable.MaterialCheckBox_useMaterialThemeColors, false);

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
            int colorControlActivated = MaterialColors
                    .getColor(this, R.attr.colorControlActivated);
            int colorOnSurface = MaterialColors
                    .getColor(this, R.attr.colorOnSurface);
            int colorSurface = MaterialColors
                    .getColor(this, R.attr.colorSurface);

            // Entry i pairs with stateLists row i. The third argument is 1.0 for checked, 0.54 for
            // unchecked and 0.38 for both disabled rows.
            int[] colorStateList = new int[stateLists.length];
            colorStateList[0] =
                    MaterialColors.layer(
                            colorSurface,
                            colorControlActivated,
                            1.0f);
            colorStateList[1] =
                    MaterialColors.layer(
                            colorSurface,
                            colorOnSurface,
                            0.54f);
            colorStateList[2] =
                    MaterialColors.layer(
                            colorSurface,
                            colorOnSurface,
                            0.38f);
            colorStateList[3] =
                    MaterialColors.layer(
                            colorSurface,
                            colorOnSurface,
                            0.38f);

            this.tintList = new ColorStateList(stateLists, colorStateList);
        }

        return this.tintList;
    }

}
