/*
 * Adds an update record to BaseJson; result starts non-null as an empty UpdateData.
 */
package com.beltenor.aicam.bean;

public class UpdateInfo extends BaseJson {

    public UpdateData result = new UpdateData();
}
