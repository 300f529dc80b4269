package ui.expandable;

/**
 * ExpandableHelper casts the Expandable it is given to View, so implementations of this interface
 * are views.
 */
public interface ExpandableComponent extends Expandable {

  /** Returns the id hint of the expanded component. */
  int getExpandedComponentIdHint();

  /** Returns whether the component is expanded. */
  @Override
  boolean isExpanded();

  /**
   * Sets the expanded state.
   *
   * @param didExpand the new expanded state.
   * @return true if the state changed.
   */
  @Override
  boolean setExpanded(boolean didExpand);

  /** Sets the id hint of the expanded component. */
  void setExpandedComponentIdHint(int expandedComponentIdHint);
}
