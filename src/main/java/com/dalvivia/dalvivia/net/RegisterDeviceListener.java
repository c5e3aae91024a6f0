/*
 * Registers the device by starting a ReadHttpGet on the URL Config builds from the unique id,
 * device name and OS version. getDataUrl is not overridden here, so the reply is handled by the
 * inherited implementation using the two callbacks stored below.
 */
package com.dalvivia.dalvivia.net;

import android.content.Context;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.exception.NetworkUnavailableException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class RegisterDeviceListener extends HttpGetDataListener {

    private ReadHttpGet httpRegisterDevice;

    public RegisterDeviceListener(Context context, String uniqueid, String device_name, String os_version,
                                  HttpGetDataListener.SuccessCallback successCallback,
                                  HttpGetDataListener.FailCallback failCallback) {
        this.successCallback = successCallback;
        this.failCallback = failCallback;


        // If the network check throws, no request is sent and failCallback runs before the
        // constructor returns. URL or signing errors are only printed.
        try{
            checkNetworkAvailable( context );
            httpRegisterDevice = (ReadHttpGet) new ReadHttpGet(Config.genUrlForRegisterDevice(uniqueid, device_name, os_version), this).execute();

        } catch (IOException |NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NetworkUnavailableException e) {
            e.printStackTrace();
            ErrorData errorData = new ErrorData(14);
            failCallback.onFail(errorData);
        }
    }
}
