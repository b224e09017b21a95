/*
 * An empty package-private class with no fields or methods.
 */
package eu.fennelin.rolly.view;

class PlaceholderView {
}
