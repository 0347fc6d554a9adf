/*
 * Shared intent extra keys, plus the request code 10001 under which the picker is started and its
 * result is matched.
 */
package app.model;

public final class PickerConstants {
    public static final String EXTRA_ALBUM = "album";
    public static String EXTRA_PICKED_IMAGES = "picked_images";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_POSITION = "position";
    public static String EXTRA_SELECT_IMAGES = "select_images";

    public static int REQUEST_PICK_IMAGE = 10001;
}
