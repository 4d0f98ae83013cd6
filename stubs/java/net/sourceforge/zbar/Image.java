// Stands in for ZBar's Image (net.sourceforge.zbar), which no public registry serves. Working
// replacement: a camera frame in Y800 / GREY form (one luminance byte per pixel, as the
// preview's NV21 bytes begin) with the area to scan; ImageScanner hands it to zxing.
package net.sourceforge.zbar;

public class Image {
    private final int width;
    private final int height;
    private int cropX, cropY, cropWidth, cropHeight;
    private byte[] data;

    /** format is "Y800" or "GREY"; both are read as luminance bytes. */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    /** The scanned area; it is clipped to the image, as ZBar does. */
    public void setCrop(int x, int y, int w, int h) {
        cropX = Math.max(0, Math.min(x, width));
        cropY = Math.max(0, Math.min(y, height));
        cropWidth = Math.max(0, Math.min(w, width - cropX));
        cropHeight = Math.max(0, Math.min(h, height - cropY));
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getCropX() {
        return cropX;
    }

    int getCropY() {
        return cropY;
    }

    int getCropWidth() {
        return cropWidth;
    }

    int getCropHeight() {
        return cropHeight;
    }
}
