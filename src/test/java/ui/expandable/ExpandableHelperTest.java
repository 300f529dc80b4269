/*
 * Checks ExpandableHelper through Fab, a view that passes every ExpandableComponent call to its
 * helper. Watcher is a coordinator behavior that counts how often its dependent view hears of the
 * Fab changing. The test expands the Fab once, saves the helper state, then restores it into a
 * fresh Fab in a new coordinator. It verifies the restored state and that exactly one notification
 * reaches the dependent each time.
 */
package ui.expandable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Watcher watcher = new Watcher();

    @Test
    public void expandingNotifiesCoordinatorDependentsAndStateSurvivesSaveRestore() {
        Fab fab = inCoordinator();
        assertTrue(fab.setExpanded(true));
        // A repeat call with the same value reports no change and sends no notification, so the
        // count stays at 1.
        assertFalse(fab.setExpanded(true));
        assertEquals(1, watcher.changes);
        fab.setExpandedComponentIdHint(42);
        Bundle saved = fab.helper.onSaveInstanceState();

        Fab restored = inCoordinator();
        restored.helper.onRestoreInstanceState(saved);
        assertTrue(restored.isExpanded());
        assertEquals(42, restored.getExpandedComponentIdHint());
        // The counter was reset when the new Fab was built, so restoring expanded state notifies
        // dependents exactly once.
        assertEquals(1, watcher.changes);
    }

    private Fab inCoordinator() {
        CoordinatorLayout coordinator = new CoordinatorLayout(activity);
        Fab fab = new Fab(activity);
        View dependent = new View(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(10, 10);
        params.setBehavior(watcher);
        coordinator.addView(fab, new CoordinatorLayout.LayoutParams(10, 10));
        coordinator.addView(dependent, params);
        activity.setContentView(coordinator);
        // The first layout pass already calls onDependentViewChanged. Resetting the count after
        // idling means only later changes are counted. The same Watcher serves both coordinators.
        shadowOf(Looper.getMainLooper()).idle();
        watcher.changes = 0;
        return fab;
    }

    static final class Watcher extends CoordinatorLayout.Behavior<View> {
        int changes;

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            // Only Fab views count as dependencies, so the counter tracks the Fab alone.
            return dependency instanceof Fab;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            changes++;
            return false;
        }
    }

    static final class Fab extends View implements ExpandableComponent {
        /**
         * The helper receives the view during field initialization, before the constructor body
         * runs.
         */
        final ExpandableHelper helper = new ExpandableHelper(this);

        Fab(Context context) {
            super(context);
        }

        @Override public boolean isExpanded() {
            return helper.isExpanded();
        }

        @Override public boolean setExpanded(boolean expanded) {
            return helper.setExpanded(expanded);
        }

        @Override public int getExpandedComponentIdHint() {
            return helper.getExpandedComponentIdHint();
        }

        @Override public void setExpandedComponentIdHint(int hint) {
            helper.setExpandedComponentIdHint(hint);
        }
    }
}
