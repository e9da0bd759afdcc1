package com.welravo.lib.viewcontroller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welravo.lib.model.DataModel;

import java.util.Observer;

public abstract class AbstractViewController extends AppCompatActivity implements Observer {

    // The model observed by this view

    private DataModel model;

    // Creates the model
    protected abstract DataModel getController();

    // Initializes the views available on this view
    protected abstract void onControllerCreate();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Create the model before initializing views

            model = getController();
            model.addObserver(this);

            // Initialize all views
            onControllerCreate();

        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
