/*
 * Builds ThemedCheckBox from attribute sets inside an activity wrapped in a Material Components
 * theme, then reads its button tint through CompoundButtonCompat. With useMaterialThemeColors on,
 * the enabled, checked colour must equal the theme's colorControlActivated, and an explicit
 * buttonTint must win over it. Each box is attached to the activity's window, with the main looper
 * idled, before it is checked.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemedCheckBoxTest {
    /**
     * Enabled and checked picks the tint of a ticked box; getColorForState returns the 0 default
     * only if no entry matches.
     */
    private static final int[] ENABLED_CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Wraps the activity in a Material Components theme so the theme attributes the box reads can
     * resolve.
     */
    private final Context themed = new ContextThemeWrapper(activity, R.style.Theme_MaterialComponents_Light);

    @Test
    public void materialThemeColorsTintTheCheckedBoxWithColorControlActivated() {
        ThemedCheckBox box = attached(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build());
        TypedValue activated = new TypedValue();
        // With resolveRefs true the lookup follows references down to the colour, so data holds
        // the ARGB value to compare.
        assertTrue(box.getContext().getTheme().resolveAttribute(R.attr.colorControlActivated, activated, true));
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        assertEquals(activated.data, tint.getColorForState(ENABLED_CHECKED, 0));
        assertTrue(box.isUseMaterialThemeColors());
    }

    @Test
    public void anExplicitButtonTintIsKept() {
        ThemedCheckBox box = attached(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true")
                .addAttribute(R.attr.buttonTint, "#ff0000").build());
        // "#ff0000" parses to opaque red, which equals Color.RED.
        assertEquals(Color.RED, CompoundButtonCompat.getButtonTintList(box).getColorForState(ENABLED_CHECKED, 0));
    }

    private ThemedCheckBox attached(AttributeSet attrs) {
        ThemedCheckBox box = new ThemedCheckBox(themed, attrs);
        activity.setContentView(box);
        // Idling runs what setContentView posted to the main looper before the box is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(box.isAttachedToWindow());
        return box;
    }
}
