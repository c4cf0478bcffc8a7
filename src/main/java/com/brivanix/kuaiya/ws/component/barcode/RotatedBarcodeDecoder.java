/*
 * Rotates the first width×height bytes 90 degrees clockwise and decodes them with ZBar; empty
 * input or any error gives an empty string.
 */
package com.brivanix.kuaiya.ws.component.barcode;

import com.dtr.zbar.build.ZBarDecoder;

/**
 * 将图像数据旋转90度后使用ZBar解码二维码、条形码的工具类
 */
public class RotatedBarcodeDecoder {
    public static String decodeRotated(byte[] imageData, int imageWith, int imageHeight){
        if (imageData == null || imageData.length == 0) return "";
        try {
            byte[] rotatedData = new byte[imageData.length];
            for (int y = 0; y < imageHeight; y++) {
                // Source (x, y) lands at column H-1-y of row x in an H-wide buffer; with W=4 and
                // H=3, (1,0) moves from index 1 to 5, hence the swapped dimensions.
                for (int x = 0; x < imageWith; x++)
                    rotatedData[x * imageHeight + imageHeight - y - 1] = imageData[x + y * imageWith];
            }
            return new ZBarDecoder().decodeRaw(rotatedData, imageHeight, imageWith);
        }catch (Exception | Error e){
            e.printStackTrace();
            return "";
        }
    }
}
