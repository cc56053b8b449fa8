// Stand-in for zbar's Image: a frame of the given size and fourcc format ("Y800" = 8-bit grey,
// also the Y plane of an NV21 camera frame).
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void destroy() {
        data = null;
    }
}
