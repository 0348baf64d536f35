/*
 * Renders text as an Aztec code BitMatrix. The public overloads read optional hints for charset,
 * error-correction percent and layer count, then the private encode checks the format, encodes the
 * text's bytes with AztecEncoder and scales the resulting matrix. renderResult enlarges the symbol
 * by a whole-number factor and centres it in the requested size.
 */
package barcode;

import aztec.AztecEncoder;

import barcodes.BarcodeFormat;
import barcodes.BarcodeWriter;
import barcodes.EncodeHint;

import bits.BitMatrix;

import com.applovin.impl.us;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * This object renders an Aztec code as a {@link BitMatrix}.
 */
public final class AztecWriter implements BarcodeWriter {

  @Override
  public BitMatrix encode(String contents,
                                    BarcodeFormat format,
                                    int width,
                                    int height) {
    // Delegates with null hints, so the defaults for charset, ECC percent and layers apply.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                                    BarcodeFormat format,
                                    int width,
                                    int height,
                                    Map<EncodeHint,?> hints) {
    Charset charset = StandardCharsets.ISO_8859_1;
    // Default error correction percentage and layer count
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHint.CHARACTER_SET)) {
        // The hint value is read through toString, so a CharSequence works; an unknown charset
        // name makes Charset.forName throw.
        charset = Charset.forName(hints.get(EncodeHint.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHint.ERROR_CORRECTION)) {
        // Must be decimal text, otherwise Integer.parseInt throws NumberFormatException before
        // encoding starts.
        eccPercent = Integer.parseInt(hints.get(EncodeHint.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHint.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHint.AZTEC_LAYERS).toString());
      }
    }
    return encode(contents, format, width, height, charset, eccPercent, layers);
  }

  private static BitMatrix encode(String contents,
                                            BarcodeFormat format,
                                            int width,
                                            int height,
                                            Charset charset,
                                            int eccPercent,
                                            int layers) {
    // Any format other than AZTEC is reported through ThrowHelpers.illegalArgument, then null is
    // returned.
    if (format != BarcodeFormat.AZTEC) {
      kotlin.text.ThrowHelpers.illegalArgument("Can only encode AZTEC, but got " + format);
      return null;
    }
    // The text is turned into bytes with the chosen charset before encoding; without a
    // CHARACTER_SET hint this is ISO-8859-1.
    BitMatrix input = AztecEncoder.encode(contents.getBytes(charset), eccPercent, layers).getMatrix();
    if (input == null) {
      us.h();
      return null;
    }
    return renderResult(input, width, height);
  }

  private static BitMatrix renderResult(BitMatrix input, int width, int height) {
    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The output is never smaller than the symbol: asking for 10x10 when the symbol is 15x15 gives
    // a 15x15 output at scale 1.
    int outputWidth = Math.max(width, inputWidth);
    int outputHeight = Math.max(height, inputHeight);

    // Uses the same factor on both axes so modules stay square. Example: a 15x15 symbol in 100x80
    // gives min(6, 5) = 5, leftPadding (100 - 75) / 2 = 12 and topPadding (80 - 75) / 2 = 2.
    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY)) {
          // Each set input module becomes a multiple-by-multiple block; unset modules leave the
          // output clear.
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }

}
