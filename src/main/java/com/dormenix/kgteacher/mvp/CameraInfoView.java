/*
 * Callbacks that CameraInfoPresenter makes on the main thread. The message passed to onFail may be
 * null when the server sent no text.
 */
package com.dormenix.kgteacher.mvp;

import com.dormenix.kgteacher.bean.CameraAuthInfo;
import com.dormenix.kgteacher.bean.CameraInfo;

public interface CameraInfoView {

    void onFail(String message);
    void returnAllCameras(CameraInfo cameraInfo);
    void returnCameraAuthInfo(CameraAuthInfo cameraAuthInfo);
    void onTokenInvalid();
}
