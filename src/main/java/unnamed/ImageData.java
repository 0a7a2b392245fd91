/*
 * A serializable holder, so that an image's path can travel inside an Intent.
 */
package unnamed;

import java.io.Serializable;

/**
 * An image handed to the editor as the Intent extra "imagedataobject".
 */
public class ImageData implements Serializable {
    public String imagePath;
}
