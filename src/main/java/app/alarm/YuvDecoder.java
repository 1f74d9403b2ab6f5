package app.alarm;

//class used to decode the YUV frame and to average it in square blocks
public abstract class YuvDecoder {

    /**
     * A null frame yields 16 zeros. Otherwise the result has sampleSize entries.
     */
    public static int[] sampleLuminance(byte[] frame, int width, int height, int sampleSize)
    {
        if (frame == null)
        {
            int[] values = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            return values;
        }
        else
        {
            return yuvToAverageLuma(frame, width, height, sampleSize);
        }
    }

    /**
     * Expects NV21: width*height luma bytes, then interleaved V,U bytes with one pair per 2x2
     * pixel block. frame must therefore hold at least width*height*3/2 bytes. sampleSize must be
     * positive, since it divides frameSize. A null frame yields 20 zeros.
     */
    public static int[] yuvToAverageLuma(byte[] frame,  int width, int height, int sampleSize)
    {
        if (frame == null)
        {
            int[] values = new int[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            return values;
        }
        else
        {
            int frameSize = width * height;
            int indexFrameSize = 0;
            int greyAvg = 0;
            // Pixels per block; the block side is its square root. Example: 640x480 with
            // sampleSize 16 gives 19200 pixels and a side of 138.
            int sampleSize2 = frameSize / sampleSize;
            int[] values;
            values = new int[sampleSize];
            int[] dataDecoded = new int[frameSize];

            int uvIndex;
            int yIndex;
            int r1, g1, b1;
            int u, v, y;
            // YUV byte to RGB int conversion
            yIndex = 0;
            //decodifica yuv
            for (int i = 0; i < height; i++) {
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

                    // Fixed point scaled by 1024, e.g. 1192 ≈ 1.164*1024. Clamping to 262143 (2^18
                    // - 1) keeps each channel at 8 bits after the shift by 10. The stored value is
                    // the red byte, 0..255.
                    y = 1192 * y;
                    r1 = (y + 1634 * v);
                    g1 = (y - 833 * v - 400 * u);
                    b1 = (y + 2066 * u);

                    if (r1 < 0) {
                        r1 = 0;
                    } else if (r1 > 262143) {
                        r1 = 262143;
                    }
                    if (g1 < 0) {
                        g1 = 0;
                    } else if (g1 > 262143) {
                        g1 = 262143;
                    }
                    if (b1 < 0) {
                        b1 = 0;
                    } else if (b1 > 262143) {
                        b1 = 262143;
                    }
                    //converte in ARGB8888 e tiene solo il canale rosso
                    dataDecoded[indexFrameSize] = (0xff000000 | ((r1 << 6) & 0xff0000)
                            | ((g1 >> 2) & 0xff00)
                            | ((b1 >> 10) & 0xff)) >> 16 & 0xff;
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

            int SAMPLE_SIZE = (int) Math.sqrt((double) sampleSize2);
            int mod = 0;
            int sampleIndex = 0;
            // Only whole blocks that start more than one side before the edge are taken. Entries
            // beyond sampleSize are dropped, and unfilled ones stay 0. In the 640x480 example, 3
            // rows of 4 blocks fill 12 of the 16 entries.
            for (int i = 0; i < width - SAMPLE_SIZE; i += SAMPLE_SIZE) {
                for (int j = 0; j < height - SAMPLE_SIZE; j += SAMPLE_SIZE) {
                    greyAvg = 0;
                    mod = 0;
                    // i + a is the pixel row and b its column; a landscape row holds height
                    // (the longer side) pixels.
                    for (int a = 0; a < SAMPLE_SIZE; a++) {
                        for (int b = j; b < j + SAMPLE_SIZE; b++) {
                            greyAvg += dataDecoded[b + (i + a) * height];
                            mod++;
                        }
                    }
                    greyAvg = greyAvg / mod;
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
