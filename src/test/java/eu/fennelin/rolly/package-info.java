/**
 * The game runs on Robolectric's native graphics, so that what it draws can be looked at.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package eu.fennelin.rolly;

import org.robolectric.annotation.GraphicsMode;
