// Stands in for ZBar's ImageScanner (net.sourceforge.zbar), which no public registry serves.
// Working replacement: hands the decoding on to zxing core. The cropped luminance bytes become a
// PlanarYUVLuminanceSource that zxing's MultiFormatReader (QR codes and bar codes) reads.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageScanner {
    private static final int CODABAR = 38;

    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
    }

    /**
     * ZBar's scan settings (which symbologies, how densely rows and columns are scanned). zxing
     * reads every code type and scans the whole crop, so there is nothing to set.
     */
    public void setConfig(int symbol, int config, int value) {
    }

    /** Returns the number of codes found; they are then in getResults(). */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        if (image.getData() != null && image.getCropWidth() > 0 && image.getCropHeight() > 0) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                    image.getWidth(), image.getHeight(), image.getCropX(), image.getCropY(),
                    image.getCropWidth(), image.getCropHeight(), false);
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                found.add(new Symbol(typeOf(result.getBarcodeFormat()), result.getText()));
            } catch (NotFoundException e) {
                // no code in this frame
            } finally {
                reader.reset();
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private static int typeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE:
                return Symbol.QRCODE;
            case CODE_128:
                return Symbol.CODE128;
            case CODABAR:
                return CODABAR;
            default:
                return Symbol.NONE;
        }
    }
}
