/*
 * Turns a sequence of ARGB frames into an animated GIF written straight to a stream. start writes
 * the file header and the loop extension. Each addFrame reduces its pixels to a palette with
 * Quantizer, writes the frame headers and colour table, then hands the palette indexes to a fresh
 * LzwEncoder. finish writes the trailer. Each call writes its bytes at once, so the calls must
 * come in that order, and every frame must hold exactly width * height pixels.
 */
package com.brivanix.kuaiya.ws.component.gif_generator.generator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a: a looping animation whose frames all have the same size, each with
 * its own colour table (up to 256 colours picked by median cut) and LZW-compressed pixels.
 * <p>
 * Use: {@link #start}, then {@link #addFrame} for every frame, then {@link #finish}. Not thread
 * safe; the caller owns and closes the stream.
 */
class GifEncoder {

    /**
     * This is the upper bound on both palette entries and median-cut boxes, since a GIF colour
     * table holds at most 256 entries.
     */
    private static final int MAX_COLORS = 256;

    private final OutputStream out;
    private final int width;
    private final int height;

    GifEncoder(OutputStream out, int width, int height) {
        this.out = out;
        this.width = width;
        this.height = height;
    }

    /** Header, screen descriptor (no global colour table) and the endless-loop extension. */
    void start() throws IOException {
        writeAscii("GIF89a");
        // GIF stores 16-bit values little-endian; writeShort keeps only the low 16 bits, so sizes
        // must stay below 65536.
        writeShort(width);
        writeShort(height);
        // No global colour table, 8 bits of colour resolution; background colour 0, square pixels.
        out.write(0x70);
        out.write(0);
        out.write(0);
        // NETSCAPE2.0 application extension: loop count 0 = repeat forever.
        out.write(0x21);
        // After the 0x21 introducer, 0xFF selects an application extension, and 11 is the byte
        // length of the identifier that follows.
        out.write(0xFF);
        out.write(11);
        writeAscii("NETSCAPE2.0");
        // A sub-block of 3 bytes holds id 1 and then the 16-bit loop count; the 0 after it ends
        // the extension.
        out.write(3);
        out.write(1);
        writeShort(0);
        out.write(0);
    }

    /**
     * One frame.
     *
     * @param argb    width * height pixels, row by row (alpha is ignored)
     * @param delayMs how long the frame shows; GIF stores hundredths of a second
     */
    void addFrame(int[] argb, int delayMs) throws IOException {
        // Each frame gets its own palette, so frames with different content can each use up to 256
        // colours.
        Quantizer quantizer = new Quantizer(argb);
        int tableBits = quantizer.tableBits;

        // Graphic control extension: no disposal, no transparency, the delay.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        // The packed byte 0x04 sets the disposal field to 1 (leave the frame in place), with the
        // user-input and transparency flags off.
        out.write(0x04);
        // Converts milliseconds to hundredths, rounding half up, with a floor of 2. For example,
        // 100 ms becomes 10, 25 ms becomes 3, and 14 ms becomes 1, which is raised to 2.
        writeShort(Math.max(2, Math.round(delayMs / 10f)));
        // Transparent colour index, unused while the flag is off; the 0 after it ends the
        // extension.
        out.write(0);
        out.write(0);

        // Image descriptor covering the whole screen, with a local colour table.
        out.write(0x2C);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // Bit 7 flags a local table, and the low bits hold tableBits - 1 because the table has
        // 2^(field+1) entries. For example, 8 bits gives 0x87 and a 768-byte table.
        out.write(0x80 | (tableBits - 1));
        out.write(quantizer.colorTable);

        // GIF requires a minimum code size of at least 2, so a 1-bit (2-colour) table still starts
        // LZW at 2.
        new LzwEncoder(out, Math.max(2, tableBits)).encode(quantizer.indexes);
    }

    /** The trailer; the GIF is complete after this. */
    void finish() throws IOException {
        out.write(0x3B);
        // Flushes but does not close the stream.
        out.flush();
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private void writeAscii(String text) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            // Each char is written as its low 8 bits, which holds for the ASCII literals passed
            // here.
            out.write(text.charAt(i));
        }
    }

    /**
     * Median-cut colour reduction on a 5-bit-per-channel histogram: boxes of colours are split at
     * the pixel-count median of their widest channel until there are 256 boxes (or no box can be
     * split); each box becomes one palette entry, the mean colour of its pixels.
     */
    private static final class Quantizer {
        /** Bits per index; the colour table holds 2^tableBits entries. */
        final int tableBits;
        /** 3 bytes (r, g, b) per table entry, padded with black. */
        final byte[] colorTable;
        /** One palette index per pixel. */
        final byte[] indexes;

        Quantizer(int[] argb) {
            // 32768 is 2^15 bins, one for each combination of 5-bit red, green and blue.
            int[] histogram = new int[32768];
            // Sums of the full 8-bit channels per bin, so palette colours are exact means.
            int[] redSum = new int[32768];
            int[] greenSum = new int[32768];
            int[] blueSum = new int[32768];
            int[] bins = new int[argb.length];
            for (int i = 0; i < argb.length; i++) {
                int c = argb[i];
                // Keeps the top 5 bits of each channel as r<<10 | g<<5 | b and drops alpha. For
                // example, 0xFF8040 gives red 31, green 16 and blue 8, so the bin is 31744 + 512 +
                // 8 = 32264.
                int bin = ((c >> 9) & 0x7C00) | ((c >> 6) & 0x03E0) | ((c >> 3) & 0x001F);
                bins[i] = bin;
                histogram[bin]++;
                redSum[bin] += (c >> 16) & 0xFF;
                greenSum[bin] += (c >> 8) & 0xFF;
                blueSum[bin] += c & 0xFF;
            }

            int distinct = 0;
            for (int count : histogram) {
                if (count > 0) {
                    distinct++;
                }
            }
            // colors lists the occupied bins in ascending order. Boxes are ranges of it, and a
            // split only reorders entries inside one range, so other boxes stay intact.
            int[] colors = new int[distinct];
            for (int bin = 0, n = 0; bin < histogram.length; bin++) {
                if (histogram[bin] > 0) {
                    colors[n++] = bin;
                }
            }

            // Boxes are ranges [start, end) of colors.
            int[] boxStart = new int[MAX_COLORS];
            int[] boxEnd = new int[MAX_COLORS];
            // One box starts out holding every colour; for an empty frame it is empty and no split
            // happens.
            int boxCount = 1;
            boxStart[0] = 0;
            boxEnd[0] = distinct;
            while (boxCount < MAX_COLORS) {
                int target = -1;
                int targetChannel = 0;
                long targetScore = 0;
                for (int b = 0; b < boxCount; b++) {
                    if (boxEnd[b] - boxStart[b] < 2) {
                        continue;
                    }
                    int[] range = channelRanges(colors, boxStart[b], boxEnd[b]);
                    int channel = 0;
                    // Ties keep the lower channel, so red wins over green and green over blue.
                    for (int ch = 1; ch < 3; ch++) {
                        if (range[ch] > range[channel]) {
                            channel = ch;
                        }
                    }
                    long pixels = 0;
                    for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                        pixels += histogram[colors[i]];
                    }
                    // Wide boxes covering many pixels are split first.
                    long score = (long) (range[channel] + 1) * pixels;
                    // For example, red range 20 over 1000 pixels scores 21000 and is split before
                    // range 40 over 400 pixels, which scores 16400.
                    if (score > targetScore) {
                        targetScore = score;
                        target = b;
                        targetChannel = channel;
                    }
                }
                // Stops early once every box holds one colour, meaning the frame has fewer than
                // 256 distinct 15-bit colours.
                if (target < 0) {
                    break;
                }
                int split = splitAtMedian(colors, histogram, boxStart[target], boxEnd[target], targetChannel);
                // The upper part becomes a new box at the end of the arrays and the target keeps
                // the lower part; both are non-empty because split lies strictly inside the range.
                boxStart[boxCount] = split;
                boxEnd[boxCount] = boxEnd[target];
                boxEnd[target] = split;
                boxCount++;
            }

            int bits = 1;
            // Picks the smallest power of two, with at least 2 entries, that holds every box: 5
            // boxes give 3 bits and 8 entries, and 1 box gives 1 bit.
            while ((1 << bits) < boxCount) {
                bits++;
            }
            tableBits = bits;
            // Entries past boxCount stay 0, which is black.
            colorTable = new byte[3 * (1 << bits)];
            int[] binToIndex = new int[32768];
            for (int b = 0; b < boxCount; b++) {
                long r = 0, g = 0, bl = 0, total = 0;
                for (int i = boxStart[b]; i < boxEnd[b]; i++) {
                    int bin = colors[i];
                    r += redSum[bin];
                    g += greenSum[bin];
                    bl += blueSum[bin];
                    total += histogram[bin];
                    // Boxes partition colors, so every occupied bin maps to exactly one box;
                    // binToIndex is read only for bins that some pixel produced.
                    binToIndex[bin] = b;
                }
                // Guards the empty frame, whose single box holds no pixels.
                if (total > 0) {
                    // Takes the mean of the full 8-bit values: two pixels with red 200 and 210 in
                    // one box give 205. Values of 128 to 255 wrap negative as bytes, but the
                    // stream writes the same bit pattern.
                    colorTable[3 * b] = (byte) Math.round((double) r / total);
                    colorTable[3 * b + 1] = (byte) Math.round((double) g / total);
                    colorTable[3 * b + 2] = (byte) Math.round((double) bl / total);
                }
            }

            indexes = new byte[argb.length];
            for (int i = 0; i < bins.length; i++) {
                // Indexes above 127 wrap negative as bytes; LzwEncoder masks them back with &
                // 0xFF.
                indexes[i] = (byte) binToIndex[bins[i]];
            }
        }

        private static int channel(int bin, int channel) {
            // Channel 0 is red (bits 14-10), 1 is green (bits 9-5) and 2 is blue (bits 4-0).
            return (bin >> (10 - 5 * channel)) & 0x1F;
        }

        private static int[] channelRanges(int[] colors, int start, int end) {
            // min starts at the top of the 5-bit range and max at the bottom, so the first colour
            // sets both.
            int[] min = {31, 31, 31};
            int[] max = {0, 0, 0};
            for (int i = start; i < end; i++) {
                for (int ch = 0; ch < 3; ch++) {
                    int v = channel(colors[i], ch);
                    if (v < min[ch]) {
                        min[ch] = v;
                    }
                    if (v > max[ch]) {
                        max[ch] = v;
                    }
                }
            }
            return new int[]{max[0] - min[0], max[1] - min[1], max[2] - min[2]};
        }

        /**
         * Sorts the box's colours by the channel and returns the index where the second half
         * starts: the first colour past half of the box's pixels, kept inside (start, end).
         */
        private static int splitAtMedian(int[] colors, int[] histogram, int start, int end, int ch) {
            // Sort key: the channel value above the 15-bit colour, so a plain int sort orders by
            // the channel.
            for (int i = start; i < end; i++) {
                // Channel values are at most 31, so keys stay positive and below 2^20, and ties
                // are ordered by the colour itself.
                colors[i] = (channel(colors[i], ch) << 15) | colors[i];
            }
            Arrays.sort(colors, start, end);
            long total = 0;
            for (int i = start; i < end; i++) {
                colors[i] &= 0x7FFF;
                total += histogram[colors[i]];
            }
            long half = total / 2;
            long seen = 0;
            int split = start + 1;
            // With sorted counts 10, 1, 1, half is 6; the first colour reaches it, so split is 1.
            // With counts 1, 1, 10, half is never reached, so split ends at 3 and the clamp lowers
            // it to 2, giving the heavy colour a box of its own.
            for (int i = start; i < end - 1; i++) {
                seen += histogram[colors[i]];
                if (seen >= half) {
                    split = i + 1;
                    break;
                }
                split = i + 2;
            }
            // The clamp keeps at least one colour on each side.
            return Math.min(Math.max(split, start + 1), end - 1);
        }
    }

    /**
     * GIF flavour of LZW: codes of 3 to 12 bits packed least significant bit first, a clear code
     * first and whenever the 4096-entry table is full, an end code last, written as data
     * sub-blocks of at most 255 bytes.
     */
    private static final class LzwEncoder {
        /**
         * This is the largest table GIF allows, with codes of up to 12 bits.
         */
        private static final int MAX_CODES = 4096;
        /**
         * Twice MAX_CODES, so the table is at most half full and probing always reaches an empty
         * slot.
         */
        private static final int HASH_SIZE = 8192;

        private final OutputStream out;
        private final int minCodeSize;
        private final int clearCode;
        private final int endCode;

        /**
         * hashKeys holds prefix<<8 | pixel for each table string and hashCodes its code. -1 marks
         * an empty slot, which no key can equal because keys are non-negative.
         */
        private final int[] hashKeys = new int[HASH_SIZE];
        private final int[] hashCodes = new int[HASH_SIZE];
        private int nextCode;
        private int codeSize;

        /**
         * Holds bits not yet written, lowest first; bitCount stays below 8 between calls.
         */
        private int bitBuffer;
        private int bitCount;
        private final byte[] block = new byte[255];
        private int blockLength;

        LzwEncoder(OutputStream out, int minCodeSize) {
            this.out = out;
            this.minCodeSize = minCodeSize;
            // For example, minCodeSize 8 gives clear 256, end 257 and a first free code of 258;
            // codes below clear are single pixel values.
            this.clearCode = 1 << minCodeSize;
            this.endCode = clearCode + 1;
        }

        void encode(byte[] pixels) throws IOException {
            out.write(minCodeSize);
            resetTable();
            // resetTable runs first, so the opening clear code goes out at minCodeSize + 1 bits.
            writeCode(clearCode);
            if (pixels.length > 0) {
                int prefix = pixels[0] & 0xFF;
                for (int i = 1; i < pixels.length; i++) {
                    int c = pixels[i] & 0xFF;
                    // prefix is below 4096 and c below 256, so the key fits in 20 bits.
                    int key = (prefix << 8) | c;
                    int slot = find(key);
                    // The extended string is already in the table, so its code becomes the new
                    // prefix.
                    if (hashKeys[slot] == key) {
                        prefix = hashCodes[slot];
                        continue;
                    }
                    writeCode(prefix);
                    // The new string takes the next code and reuses the empty slot that find just
                    // returned.
                    if (nextCode < MAX_CODES) {
                        hashKeys[slot] = key;
                        hashCodes[slot] = nextCode++;
                    } else {
                        // The clear code is written before resetTable so it goes out at the
                        // current width, which the decoder is still reading; the table then
                        // restarts.
                        writeCode(clearCode);
                        resetTable();
                    }
                    prefix = c;
                }
                writeCode(prefix);
            }
            writeCode(endCode);
            // Pads the last partial byte with zero bits.
            if (bitCount > 0) {
                writeByte(bitBuffer & 0xFF);
            }
            flushBlock();
            // The zero-length sub-block ends the image data.
            out.write(0);
        }

        private void resetTable() {
            Arrays.fill(hashKeys, -1);
            nextCode = clearCode + 2;
            codeSize = minCodeSize + 1;
        }

        /** The slot holding the key, or the empty slot where it belongs (linear probing). */
        private int find(int key) {
            // Multiplicative hash that keeps the top 13 bits of the product, selecting one of 8192
            // slots.
            int slot = (key * 0x9E3779B1 >>> 19) & (HASH_SIZE - 1);
            while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
                slot = (slot + 1) & (HASH_SIZE - 1);
            }
            return slot;
        }

        /**
         * A code is written with one bit more once the table holds a code that needs it; the
         * decoder, which adds each entry one code later, widens at the same point.
         */
        private void writeCode(int code) throws IOException {
            // For example, minCodeSize 2 starts at 3 bits with nextCode 6; once nextCode passes 8,
            // codes go out at 4 bits. The width never exceeds 12.
            if (nextCode > (1 << codeSize) && codeSize < 12) {
                codeSize++;
            }
            // code fits in 12 bits and bitCount is below 8 here, so the buffer never needs more
            // than 20 bits.
            bitBuffer |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                writeByte(bitBuffer & 0xFF);
                bitBuffer >>>= 8;
                bitCount -= 8;
            }
        }

        private void writeByte(int value) throws IOException {
            block[blockLength++] = (byte) value;
            // A sub-block holds at most 255 data bytes, so a full buffer is written out at once.
            if (blockLength == block.length) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLength > 0) {
                out.write(blockLength);
                out.write(block, 0, blockLength);
                blockLength = 0;
            }
        }
    }
}
