package com.welravo.lib.model;

import java.util.Observable;

/**
 * The model a view controller observes: AbstractViewController registers itself as an observer
 * of the model it creates, and the model hands its results to it through notifyObservers.
 */
public class DataModel extends Observable {
}
