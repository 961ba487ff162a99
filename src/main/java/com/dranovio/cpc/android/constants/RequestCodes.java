/*
 * Integer codes attached to permission requests and to photo, video, camera and other pick
 * requests.
 */
package com.dranovio.cpc.android.constants;

public class RequestCodes {

    public static final int REQUEST_CAMERA_PERMISSION = 20;

    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 21;

    public final static int PICK_OTHERS = 18;

    public final static int PICK_PHOTO = 19;

    public final static int PICK_VIDEO = 20;

    public final static int PICK_PHOTO_CAMERA = 22;
}
