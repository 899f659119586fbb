/*
 * Implements the four Activity-taking methods of r with empty bodies, so a concrete module
 * overrides only the ones it needs and the rest do nothing.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;

import h.a.a.r;

public abstract class MRGSAdapterModule implements r {
    @Override
    public void onAppStart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onAppStop(Activity activity) {
    }
}
