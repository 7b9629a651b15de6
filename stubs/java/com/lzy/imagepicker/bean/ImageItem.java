// Stand-in for the lzy ImagePicker library (com.lzy.imagepicker), which no registry serves: a picked
// image, carried between the picker's activities and their callers in Intent extras.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
