package ui.expandable;

/** A view that can be expanded and collapsed. */
public interface Expandable {

  /** Returns whether the view is expanded. */
  boolean isExpanded();

  /**
   * Sets the expanded state.
   *
   * @return true if the state changed.
   */
  boolean setExpanded(boolean expanded);
}
