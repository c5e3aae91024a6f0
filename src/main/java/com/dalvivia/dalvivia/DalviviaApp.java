/*
 * Application subclass exposing one public app-wide cart order field.
 */
package com.dalvivia.dalvivia;

import android.app.Application;

import com.dalvivia.dalvivia.data.CartOrderData;

public class DalviviaApp extends Application {
    public CartOrderData cartOrderData;

}
