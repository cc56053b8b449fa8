// Stand-in for zbar's ImageScanner (native library, not served): hands the grey image to zxing
// (served, com.google.zxing:core) and reports what it decodes. The scan-line density settings are
// kept but zxing always reads the whole image (zbar's QR reader also samples at full resolution).
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<Integer, Integer> config = new HashMap<>();
    private SymbolSet results = new SymbolSet();

    public void setConfig(int symbology, int config, int value) {
        this.config.put(config, value);
    }

    /** Returns the number of symbols found (0 when none). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (image.data == null) return 0;
        try {
            Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    image.data, image.width, image.height, 0, 0, image.width, image.height, false))));
            results.symbols.add(new Symbol(r.getText()));
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            reader.reset();
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
