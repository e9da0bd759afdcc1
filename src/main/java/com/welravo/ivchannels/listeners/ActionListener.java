package com.welravo.ivchannels.listeners;

/**
 * Marks a listener for an action of the comments screen.
 */
public interface ActionListener {
}
