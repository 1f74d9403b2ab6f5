/*
 * Turns a camera preview frame into a short array of block averages. The frame is read as
 * width*height luma bytes followed by interleaved V,U byte pairs: one pair covers two pixels of a
 * row and is shared by two rows. Each pixel is converted to RGB and only its red channel, 0..255,
 * is kept. The decoded image is then cut into square blocks of about width*height/sampleSize
 * pixels, and block averages are stored in order until sampleSize values are filled.
 */
package app.alarm;

//class used to decode the YUV frame and to average it in square blocks
public abstract class YuvDecoder {

    public static int[] sampleLuminance(byte[] frame, int width, int height, int sampleSize)
    {
        // A null frame gives sixteen zeros, whatever sampleSize is.
        if (frame == null)
        {
            return new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        }
        else
        {
            return yuvToAverageLuma(frame, width, height, sampleSize);
        }
    }

    public static int[] yuvToAverageLuma(byte[] frame,  int width, int height, int sampleSize)
    {
        // Receives null only when called directly, and then returns twenty zeros rather than
        // sampleSize values.
        if (frame == null)
        {
            return new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        }
        else
        {
            int frameSize = width * height;
            int indexFrameSize = 0;
            int greyAvg = 0;
            // sampleSize must be positive; a zero makes this division throw an
            // ArithmeticException.
            int blockPixels = frameSize / sampleSize;
            int[] values;
            values = new int[sampleSize];
            int[] dataDecoded = new int[frameSize];

            int uvIndex;
            int yIndex;
            int red, green, blue;
            int u, v, y;
            // YUV byte to RGB int conversion
            yIndex = 0;
            //decodifica yuv
            for (int i = 0; i < height; i++) {
                // Row i uses chroma row i / 2, so rows 0 and 1 share the same V,U bytes. The frame
                // must hold that whole chroma area after the luma bytes, or the reads go out of
                // bounds.
                uvIndex = frameSize + (i >> 1) * width;
                u = 0;
                v = 0;
                for (int j = 0; j < width; j++) {
                    y = (0xff & ((int) frame[yIndex])) - 16;
                    if (y < 0)
                        y = 0;
                    //legge una coppia v, u ogni due pixel
                    if ((j & 1) == 0) {
                        v = (0xff & frame[uvIndex++]) - 128;
                        u = (0xff & frame[uvIndex++]) - 128;
                    }

                    y = 1192 * y;
                    red = (y + 1634 * v);
                    green = (y - 833 * v - 400 * u);
                    blue = (y + 2066 * u);

                    // Channels are clamped to 0..262143, the 18-bit range the shifts below expect.
                    // Red 262143, shifted left 6 and masked, gives 0xff0000, which becomes 255
                    // once shifted back down.
                    if (red < 0) {
                        red = 0;
                    } else if (red > 262143) {
                        red = 262143;
                    }
                    if (green < 0) {
                        green = 0;
                    } else if (green > 262143) {
                        green = 262143;
                    }
                    if (blue < 0) {
                        blue = 0;
                    } else if (blue > 262143) {
                        blue = 262143;
                    }
                    //converte in ARGB8888 e tiene solo il canale rosso
                    dataDecoded[indexFrameSize] = (0xff000000 | ((red << 6) & 0xff0000)
                            | ((green >> 2) & 0xff00)
                            | ((blue >> 10) & 0xff)) >> 16 & 0xff;
                    indexFrameSize++;
                    yIndex++;
                }
            }

            //width diventa il lato minore, height il maggiore
            if (width >= height) {
                int tmp = height;
                height = width;
                width = tmp;
            }

            // Example: a 640x480 frame with sampleSize 16 gives blockPixels 19200 and blockSide
            // 138. After the swap, i takes 0, 138, 276 and j takes 0, 138, 276, 414, so 12 blocks
            // fill values[0..11] and values[12..15] stay 0. The strict < also skips a block that
            // would end exactly at the edge.
            int blockSide = (int) Math.sqrt((double) blockPixels);
            int pixelCount = 0;
            int sampleIndex = 0;
            for (int i = 0; i < width - blockSide; i += blockSide) {
                for (int j = 0; j < height - blockSide; j += blockSide) {
                    greyAvg = 0;
                    pixelCount = 0;
                    // i + a is the pixel row and b its column; a landscape row holds height
                    // (the longer side) pixels.
                    for (int a = 0; a < blockSide; a++) {
                        for (int b = j; b < j + blockSide; b++) {
                            greyAvg += dataDecoded[b + (i + a) * height];
                            pixelCount++;
                        }
                    }
                    greyAvg = greyAvg / pixelCount;
                    // Blocks beyond sampleSize are still averaged, but their values are dropped.
                    if (sampleIndex < sampleSize) {
                        values[sampleIndex] = greyAvg;
                    }
                    sampleIndex++;
                }
            }
            return values;
        }
    }

}
