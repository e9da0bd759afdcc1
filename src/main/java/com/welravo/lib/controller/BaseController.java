package com.welravo.lib.controller;

import com.welravo.lib.model.DataModel;

/**
 * Base of the controllers a screen observes. A controller does the screen's work (requests,
 * storage) and reports each result to the observing screen's update(Observable, Object) through
 * setChanged() and notifyObservers(result).
 */
public abstract class BaseController extends DataModel {
}
