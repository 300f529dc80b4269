package ui.expandable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Holds the expanded state and component id hint of an {@link Expandable} view and notifies the
 * views depending on it in a {@link CoordinatorLayout} when the state changes.
 */
public final class ExpandableHelper {
  private boolean expanded = false;

  private int expandedComponentIdHint = 0;

  private final View view;

  public ExpandableHelper(Expandable expandable) {
    // This cast throws ClassCastException unless the Expandable is a View. Dependent views are
    // told about changes to this view.
    this.view = (View) expandable;
  }

  private void notifyDependentViews() {
    // A detached view has a null parent, and a parent of any other type is not told either.
    ViewParent parent = view.getParent();
    if (parent instanceof CoordinatorLayout) {
      ((CoordinatorLayout) parent).dispatchDependentViewsChanged(view);
    }
  }

  public int getExpandedComponentIdHint() {
    return expandedComponentIdHint;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * @param savedState Bundle - result of {@link #onSaveInstanceState()}
   */
  public void onRestoreInstanceState(@NonNull Bundle savedState) {
    // Keys missing from the bundle fall back to collapsed and hint 0.
    expanded = savedState.getBoolean("expanded", false);
    expandedComponentIdHint = savedState.getInt("expandedComponentIdHint", 0);
    // Restoring the collapsed default sends no notification. Only an expanded state is announced
    // to dependents.
    if (expanded) {
      notifyDependentViews();
    }
  }

  @NonNull
  public Bundle onSaveInstanceState() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("expanded", expanded);
    bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
    return bundle;
  }

  /**
   * Sets the expanded state and notifies dependent views if it changed.
   *
   * @param didExpand the new expanded state.
   * @return true if the state changed.
   */
  public boolean setExpanded(boolean didExpand) {
    // Setting the current state again returns false and notifies no one.
    if (expanded != didExpand) {
      expanded = didExpand;
      notifyDependentViews();
      return true;
    }
    return false;
  }

  public void setExpandedComponentIdHint(int expandedComponentIdHint) {
    this.expandedComponentIdHint = expandedComponentIdHint;
  }
}
