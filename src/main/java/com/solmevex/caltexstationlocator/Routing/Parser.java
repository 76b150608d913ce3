package com.solmevex.caltexstationlocator.Routing;

/**
 * Gets a route from somewhere. parse() may block: it is called off the UI thread.
 */
public interface Parser {

	/**
	 * Null when no route could be had.
	 */
	public Route parse();
}
