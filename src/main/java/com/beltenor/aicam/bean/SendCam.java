/*
 * Groups a camera object, its DeviceInfo record and a vid string so they can be passed along as
 * one value.
 */
package com.beltenor.aicam.bean;

import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.camera.MyCamera;

public class SendCam {
    public MyCamera camera;
    public DeviceInfo dev;
    public String vid;

    public SendCam(MyCamera camera, DeviceInfo dev, String vid) {
        this.camera = camera;
        this.dev = dev;
        this.vid = vid;
    }
}
