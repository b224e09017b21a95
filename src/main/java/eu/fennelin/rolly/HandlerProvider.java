/*
 * Exposes a MainHandler; MainActivity implements it by returning its own handler.
 */
package eu.fennelin.rolly;

public interface HandlerProvider {

	MainHandler getHandler();
}
