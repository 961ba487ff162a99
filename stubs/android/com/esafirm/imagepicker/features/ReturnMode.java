// Stand-in for com.esafirm.imagepicker.features.ReturnMode (esafirm image picker library), which
// can't be had here; the stand-in ImagePicker accepts and ignores it.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE,
    ALL
}
