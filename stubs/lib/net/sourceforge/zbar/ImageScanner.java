/*
 * Stands in for ZBar's net.sourceforge.zbar.ImageScanner, decoding with ZXing. Like ZBar it reports
 * UPC-A as EAN-13, and with an X scan density (config 256: vertical scan lines) above 0 it also
 * finds barcodes whose bars run along the frame's rows.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class ImageScanner {

    private static final int CFG_X_DENSITY = 256;

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();
    private int xDensity = 1;

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /**
     * Only the X density value is kept; the symbol argument and all other configs are ignored,
     * unlike ZBar.
     */
    public void setConfig(int symbol, int config, int value) {
        if (config == CFG_X_DENSITY) xDensity = value;
    }

    /**
     * At most one symbol is reported per scan, while ZBar can return several from one frame.
     */
    public int scanImage(Image image) {
        results = new SymbolSet();
        LuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
        String text = decode(source);
        if (text == null && xDensity > 0) {
            byte[] plane = source.getMatrix();
            int w = source.getWidth(), h = source.getHeight();
            byte[] rotated = new byte[plane.length];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    rotated[x * h + h - 1 - y] = plane[y * w + x];
            text = decode(new PlanarYUVLuminanceSource(rotated, h, w, 0, 0, h, w, false));
        }
        if (text != null) results.add(new Symbol(text));
        return results.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private String decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
