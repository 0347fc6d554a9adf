/*
 * Holds one image entry: its file path, album name, a count and whether it is selected. The fields
 * are plain mutable state with no checks, so a null path or a negative count is stored as given.
 */
package app.model;

public class PhotoItem {
    private String album;
    private int count;
    private String path;
    private boolean selected;

    public PhotoItem() {
    }

    public PhotoItem(String src, int count, String album) {
        this.path = src;
        this.count = count;
        this.album = album;
    }

    public PhotoItem(String src) {
        this.path = src;
    }

    public PhotoItem(String path, int selCount, String albumName, boolean selected) {
        this.path = path;
        this.count = selCount;
        this.album = albumName;
        this.selected = selected;
    }

    public String getAlbum() {
        return this.album;
    }

    public int getCount() {
        return this.count;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Adds one to the stored count with no bound; a count that starts at 0 reads 3 after three
     * calls.
     */
    public void increaseCount() {
        count++;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAlbum(String str) {
        this.album = str;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setPath(String str) {
        this.path = str;
    }
}
