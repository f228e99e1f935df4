package net.sourceforge.zbar;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Test;

public class ImageScannerTest {

    /**
     * An EAN-13 of a UPC-A number, lying across the rows of a portrait-held camera's NV21 frame
     * inside the left half that ScannerActivity scans, is read with all 13 digits.
     */
    @Test
    public void readsRotatedUpcInScannerCropAsEan13() throws Exception {
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new EAN13Writer().encode("0036000291452", BarcodeFormat.EAN_13, 380, 160);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(50 + x) * width + 80 + y] = 0;

        ImageScanner scanner = new ImageScanner();
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);
        Image image = new Image(width, height, "Y800");
        image.setCrop(0, 0, width / 2, height);
        image.setData(frame);

        assertEquals(1, scanner.scanImage(image));
        assertEquals("0036000291452", scanner.getResults().iterator().next().getData());
    }
}
