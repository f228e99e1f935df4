/*
 * Stands in for ZBar's net.sourceforge.zbar.Image: a frame whose first width × height bytes are
 * the 8-bit luminance plane (Y800, or the Y plane of NV21), with the region to scan.
 */
package net.sourceforge.zbar;

public class Image {

    int width;
    int height;
    int cropX, cropY, cropWidth, cropHeight;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        setCrop(0, 0, width, height);
    }

    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
