package eu.fennelin.rolly.view;

/**
 * Visible only inside eu.fennelin.rolly.view, and declares no members.
 */
class ViewSwitchMaps {
}
