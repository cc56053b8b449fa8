/*
 * Passes each LuminanceSource call through to a zxing PlanarYUVLuminanceSource built over the same
 * window of the YUV buffer with horizontal reversal off; zxing reads only the luminance bytes of
 * the frame.
 */
package com.branoro.ai.b2b.scancode;

import com.google.zxing.LuminanceSource;

/**
 * 相机 YUV 预览帧的亮度平面，交给 zxing 解码。zxing 自带的同名类是 final 的，这里包一层。
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {

    private final com.google.zxing.PlanarYUVLuminanceSource source;

    public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }

    @Override
    public boolean isCropSupported() {
        return true;
    }

    @Override
    public LuminanceSource crop(int left, int top, int width, int height) {
        // The cropped result is zxing's own class, not this wrapper.
        return source.crop(left, top, width, height);
    }
}
