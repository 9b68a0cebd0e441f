/*
 * Supplies fixed data and loads resources for the renderer, all through static members. A static
 * initializer fills ten byte arrays once, when the class is initialized. getDataBlocks pairs each
 * array with a label, a number and a length, while getLookupTable builds a new sparse table on
 * every call. getString searches a text resource for a key. The image methods read files from the
 * data folder beside this class, may pass them through a colour-key filter, and copy the result
 * into an image whose format matches the default screen. createCursor uses the same steps to build
 * a custom mouse cursor.
 */
package app.render;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Every member is static and the class keeps no per-instance state, so callers use it without
 * creating an instance.
 */
public class Assets {

    /**
     * The ten arrays below are assigned only in the static initializer and read only by
     * getDataBlocks. Each array's length equals the length argument that getDataBlocks passes with
     * it, so editing the bytes here means updating that length too.
     */
    private static byte[] jumpTable1Data;
    private static byte[] jumpTable2Data;
    private static byte[] jumpTable3Data;
    private static byte[] jumpTable4Data;
    private static byte[] jumpTable5Data;
    private static byte[] jumpTable6Data;
    /**
     * Assigned once like the jump-table arrays. Its length must stay equal to the length that
     * getDataBlocks pairs with it.
     */
    private static byte[] ss2Data;
    /**
     * The largest block by far. Its length must stay equal to the length given with it in
     * getDataBlocks.
     */
    private static byte[] owzData;
    /**
     * The two switch arrays are much shorter than the others, and their values are small indexes
     * rather than full-range bytes.
     */
    private static byte[] switchTableData1;
    private static byte[] switchTableData2;

    static {
        // Six rows, five of eight bytes and one of four, give 44 bytes, which is the 0x2C given
        // for it in getDataBlocks. Hex literals above 0x7F need the (byte) cast because they are
        // int constants outside the byte range. For example, (byte) 0xB6 narrows 182 to the signed
        // byte -74.
        jumpTable1Data = new byte[] {
            (byte) 0xB6, 0x3D, 0x57, 0x00, (byte) 0xC3, 0x3D, 0x57, 0x00,
            (byte) 0xCF, 0x3D, 0x57, 0x00, 0x1F, 0x3E, 0x57, 0x00,
            (byte) 0xDB, 0x3D, 0x57, 0x00, (byte) 0xE7, 0x3D, 0x57, 0x00,
            (byte) 0xF2, 0x3D, 0x57, 0x00, 0x1F, 0x3E, 0x57, 0x00,
            (byte) 0xFD, 0x3D, 0x57, 0x00, 0x09, 0x3E, 0x57, 0x00,
            0x14, 0x3E, 0x57, 0x00,
        };
        // Three rows of eight give 24 bytes, matching the 0x18 given for this block in
        // getDataBlocks.
        jumpTable2Data = new byte[] {
            (byte) 0xBA, 0x2F, 0x57, 0x00, (byte) 0xF0, 0x2F, 0x57, 0x00,
            0x0C, 0x31, 0x57, 0x00, 0x0C, 0x31, 0x57, 0x00,
            0x26, 0x30, 0x57, 0x00, (byte) 0x8A, 0x30, 0x57, 0x00,
        };
        // Two rows of eight give 16 bytes, matching the 0x10 length in getDataBlocks.
        jumpTable3Data = new byte[] {
            (byte) 0xDB, 0x1D, 0x57, 0x00, 0x16, 0x1E, 0x57, 0x00,
            (byte) 0xFC, 0x1D, 0x57, 0x00, 0x37, 0x1E, 0x57, 0x00,
        };
        // Two rows of eight plus one of four give 20 bytes, matching the 0x14 length in
        // getDataBlocks.
        jumpTable4Data = new byte[] {
            (byte) 0xE0, 0x18, 0x57, 0x00, 0x3D, 0x19, 0x57, 0x00,
            (byte) 0xFF, 0x19, 0x57, 0x00, 0x69, 0x19, 0x57, 0x00,
            (byte) 0xB9, 0x1A, 0x57, 0x00,
        };
        // Sixteen bytes, matching the 0x10 length in getDataBlocks.
        jumpTable5Data = new byte[] {
            0x67, 0x1A, 0x57, 0x00, (byte) 0x8B, 0x1A, 0x57, 0x00,
            (byte) 0x92, 0x1A, 0x57, 0x00, (byte) 0x97, 0x1A, 0x57, 0x00,
        };
        // Five rows of eight give 40 bytes, matching the 0x28 length in getDataBlocks.
        jumpTable6Data = new byte[] {
            0x51, 0x12, 0x57, 0x00, 0x15, 0x12, 0x57, 0x00,
            0x29, 0x12, 0x57, 0x00, 0x3D, 0x12, 0x57, 0x00,
            0x51, 0x12, 0x57, 0x00, 0x65, 0x12, 0x57, 0x00,
            0x79, 0x12, 0x57, 0x00, (byte) 0x95, 0x12, 0x57, 0x00,
            (byte) 0x95, 0x12, 0x57, 0x00, (byte) 0xA1, 0x12, 0x57, 0x00,
        };
        // Written as decimal literals that all fall in 0..127, so no casts are needed. Twenty-four
        // rows of eight give 192 bytes, which equals the 0xC0 length in getDataBlocks.
        ss2Data = new byte[] {
            105, 102, 97, 99, 101, 92, 0, 0,
            103, 97, 109, 101, 98, 97, 99, 107,
            0, 0, 0, 0, 105, 102, 97, 99,
            101, 92, 0, 0, 67, 108, 111, 115,
            101, 79, 102, 102, 0, 0, 0, 0,
            105, 102, 97, 99, 101, 92, 0, 0,
            67, 108, 111, 115, 101, 79, 110, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 71, 97, 109, 101,
            78, 97, 109, 101, 0, 0, 0, 0,
            84, 101, 115, 116, 32, 71, 97, 109,
            101, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 95, 116, 111, 112, 115, 99, 111,
            114, 101, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 95, 110, 101,
            119, 115, 99, 111, 114, 101, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 95, 121, 111, 117, 108, 111, 115,
            101, 0, 0, 0, 0, 0, 0, 0,
            37, 100, 58, 32, 0, 0, 0, 0,
        };
        // Three hundred thirty-eight rows of eight give 2704 bytes, which equals the 0xA90 length
        // in getDataBlocks. Negative literals such as -102 are the signed byte form of values
        // above 127, so -102 stores the bit pattern 0x9A.
        owzData = new byte[] {
            13, 0, 11, 0, -102, 0, 36, 1,
            2, 0, 0, 0, 79, 87, 32, 77,
            97, 112, 0, 0, 0, 0, 0, 0,
            104, 95, 106, 0, -128, 95, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            -116, 95, 106, 0, 0, 0, 0, 0,
            9, 0, 1, -76, 1, 0, 43, 1,
            10, 0, 1, 14, 12, 0, 1, 10,
            9, 20, 1, 2, 9, 50, 1, 1,
            9, 0, 1, 6, 9, 99, 1, 0,
            9, 0, 1, 0, 9, 0, 1, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            78, 10, 0, 0, 0, 1, 1, 10,
            10, 40, 20, 0, 0, 5, 5, 20,
            0, 30, 50, 0, 0, 5, 5, 10,
            0, 0, 0, 0, 10, 30, 30, 30,
            0, 0, 0, 0, 33, 33, 33, 1,
            2, 0, 0, 0, 79, 87, 32, 77,
            111, 110, 115, 116, 101, 114, 115, 0,
            -108, 95, 106, 0, -88, 95, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            -72, 95, 106, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 1, 1, 50, 2, 0,
            1, 6, 1, 0, 1, 4, 0, 0,
            0, 3, 1, 8, 25, 1, 4, 1,
            1, 50, 8, 0, 2, 6, 4, 0,
            1, 8, 1, 0, 1, 7, 2, 4,
            40, 2, 4, 1, 1, 50, 0, 0,
            1, 4, 0, 0, 1, 3, 0, 0,
            0, 2, 1, 8, 0, 0, 4, 8,
            1, 50, 4, 0, 4, 5, 5, 0,
            2, 3, 0, 0, 4, 9, 2, 6,
            20, 1, 4, 1, 1, 50, 17, 0,
            3, 8, 4, 0, 2, 8, 2, 0,
            2, 13, 3, 10, 50, 2, 4, 1,
            1, 50, 12, 0, 2, 8, 8, 0,
            3, 8, 1, 0, 0, 15, 4, 10,
            25, 2, 4, 9, 1, 50, 20, 0,
            2, 8, 1, 0, 3, 8, 1, 0,
            1, 9, 2, 6, 15, 0, 4, 4,
            1, 50, 25, 0, 5, 8, 8, 0,
            4, 8, 1, 0, 3, 28, 6, 12,
            50, 3, 4, 3, 1, 60, 30, 0,
            6, 10, 10, 0, 5, 6, 4, 0,
            5, 75, 99, 18, 75, 4, 4, 9,
            1, 50, 50, 0, 9, 10, 10, 0,
            9, 10, 10, 0, 0, 0, 0, 0,
            0, 0, -128, 1, 1, 50, 21, 0,
            6, 6, 1, 0, 4, 4, 1, 0,
            2, 21, 5, 15, 15, 2, 4, 8,
            1, 50, 24, 0, 5, 8, 8, 0,
            3, 12, 2, 0, 4, 25, 5, 10,
            25, 3, 4, 1, 1, 50, 17, 0,
            4, 8, 4, 0, 4, 3, 0, 0,
            3, 15, 3, 6, 50, 2, 16, 1,
            1, 50, 17, 0, 7, 8, 5, 0,
            5, 3, 1, 0, 4, 19, 4, 6,
            50, 2, 4, 1, 1, 50, 15, 0,
            1, 3, 1, 0, 1, 2, 1, 0,
            0, 2, 1, 4, 0, 0, 4, 1,
            1, 50, 11, 0, 2, 10, 2, 0,
            3, 3, 2, 0, 1, 9, 3, 12,
            5, 1, 4, 8, 1, 50, 50, 0,
            9, 10, 10, 0, 9, 10, 10, 0,
            0, 0, 0, 0, 0, 0, -128, 1,
            1, 50, 50, 0, 9, 10, 10, 0,
            9, 10, 10, 0, 0, 0, 0, 0,
            0, 0, -128, 1, 1, 50, 50, 0,
            9, 10, 10, 0, 9, 10, 10, 0,
            0, 0, 0, 0, 0, 0, -128, 1,
            2, 0, 0, 0, 79, 87, 32, 77,
            83, 116, 97, 116, 115, 0, 0, 0,
            -64, 95, 106, 0, -40, 95, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            -28, 95, 106, 0, 0, 0, 0, 0,
            2, 0, 0, 0, 79, 87, 32, 65,
            99, 116, 105, 111, 110, 115, 0, 0,
            -20, 95, 106, 0, 0, 96, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            16, 96, 106, 0, 0, 0, 0, 0,
            2, 0, 0, 0, 79, 87, 32, 80,
            108, 97, 121, 101, 114, 0, 0, 0,
            24, 96, 106, 0, 44, 96, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            56, 96, 106, 0, 64, 96, 106, 0,
            2, 0, 0, 0, 79, 87, 83, 99,
            111, 114, 101, 115, 0, 0, 0, 0,
            80, 96, 106, 0, 104, 96, 106, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 0, 0, 0, 0, 0, 0,
            120, 96, 106, 0, 0, 0, 0, 0,
            -125, 0, -48, 0, -113, 0, -36, 0,
            -125, 0, -36, 0, -113, 0, -24, 0,
            1, 6, 17, 0, 4, 2, 0, 0,
            2, 3, 1, 6, 0, 0, 0, 0,
            2, 0, 124, 0, -66, 0, -88, 1,
            79, 118, 101, 114, 87, 111, 114, 108,
            100, 32, 87, 111, 114, 108, 100, 32,
            84, 105, 108, 101, 115, 0, 0, 0,
            115, 87, 111, 114, 108, 100, 84, 105,
            108, 101, 115, 0, 115, 104, 111, 99,
            107, 0, 0, 0, 79, 118, 101, 114,
            87, 111, 114, 108, 100, 32, 77, 111,
            110, 115, 116, 101, 114, 115, 0, 0,
            115, 83, 97, 118, 101, 77, 111, 110,
            115, 116, 101, 114, 115, 0, 0, 0,
            115, 104, 111, 99, 107, 0, 0, 0,
            79, 118, 101, 114, 87, 111, 114, 108,
            100, 32, 77, 111, 110, 115, 116, 101,
            114, 32, 83, 116, 97, 116, 115, 0,
            115, 83, 97, 118, 101, 83, 116, 97,
            116, 115, 0, 0, 115, 104, 111, 99,
            107, 0, 0, 0, 79, 118, 101, 114,
            87, 111, 114, 108, 100, 32, 65, 99,
            116, 105, 111, 110, 115, 0, 0, 0,
            115, 83, 97, 118, 101, 65, 99, 116,
            105, 111, 110, 115, 0, 0, 0, 0,
            115, 104, 111, 99, 107, 0, 0, 0,
            79, 118, 101, 114, 87, 111, 114, 108,
            100, 32, 80, 108, 97, 121, 101, 114,
            0, 0, 0, 0, 115, 83, 97, 118,
            101, 80, 108, 97, 121, 101, 114, 0,
            115, 104, 111, 99, 107, 0, 0, 0,
            111, 119, 95, 109, 111, 110, 115, 116,
            101, 114, 95, 88, 88, 0, 0, 0,
            79, 118, 101, 114, 87, 111, 114, 108,
            100, 32, 72, 105, 103, 104, 32, 83,
            99, 111, 114, 101, 115, 0, 0, 0,
            115, 77, 105, 110, 105, 71, 97, 109,
            101, 83, 99, 111, 114, 101, 115, 0,
            115, 104, 111, 99, 107, 0, 0, 0,
            -120, 96, 106, 0, -96, 96, 106, 0,
            98, 99, 100, 102, 103, 104, 106, 107,
            108, 109, 110, 112, 113, 114, 115, 116,
            118, 119, 120, 122, 122, 107, 0, 0,
            97, 101, 105, 111, 117, 121, 39, 97,
            101, 121, 0, 0, 0, 0, 0, 0,
            111, 119, 95, 100, 114, 97, 103, 111,
            110, 100, 101, 97, 100, 0, 0, 0,
            111, 119, 95, 119, 105, 110, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            99, 111, 114, 101, 95, 108, 111, 110,
            103, 95, 119, 105, 110, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            99, 111, 114, 101, 95, 108, 111, 110,
            103, 95, 108, 111, 115, 101, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 121,
            111, 117, 119, 111, 110, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 103,
            97, 109, 101, 111, 118, 101, 114, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 116,
            111, 109, 98, 95, 0, 0, 0, 0,
            37, 100, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 104, 112, 95, 115, 104, 111, 114,
            116, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 104, 112, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 103, 112, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 108, 112, 108, 117, 115, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            116, 97, 116, 115, 95, 108, 110, 111,
            114, 109, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 120, 112, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 110,
            101, 119, 108, 101, 118, 101, 108, 0,
            111, 119, 95, 100, 114, 97, 103, 111,
            110, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 103,
            97, 105, 110, 120, 112, 0, 0, 0,
            111, 119, 95, 103, 111, 115, 104, 114,
            105, 110, 101, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 121,
            111, 117, 100, 105, 101, 100, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 100,
            97, 109, 97, 103, 101, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 105,
            116, 100, 105, 101, 100, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 109, 105, 115, 115, 101,
            100, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 110, 111, 100, 97, 109,
            97, 103, 101, 0, 0, 0, 0, 0,
            111, 119, 95, 104, 101, 108, 108, 111,
            0, 0, 0, 0, 111, 119, 95, 119,
            105, 115, 101, 109, 97, 110, 95, 0,
            111, 119, 95, 119, 105, 115, 101, 109,
            97, 110, 95, 98, 121, 101, 0, 0,
            111, 119, 95, 104, 101, 108, 108, 111,
            0, 0, 0, 0, 111, 119, 95, 115,
            110, 105, 99, 107, 101, 114, 115, 95,
            0, 0, 0, 0, 111, 119, 95, 104,
            101, 108, 108, 111, 0, 0, 0, 0,
            111, 119, 95, 109, 101, 114, 99, 104,
            97, 110, 116, 95, 49, 0, 0, 0,
            111, 119, 95, 109, 101, 114, 99, 104,
            97, 110, 116, 95, 50, 0, 0, 0,
            111, 119, 95, 109, 101, 114, 99, 104,
            97, 110, 116, 95, 48, 0, 0, 0,
            111, 119, 95, 108, 98, 95, 49, 0,
            111, 119, 95, 108, 98, 95, 50, 0,
            111, 119, 95, 115, 105, 108, 101, 110,
            116, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 0, 0, 0, 0,
            111, 119, 95, 105, 109, 112, 97, 115,
            115, 0, 0, 0, 0, 0, 0, 0,
            111, 119, 95, 102, 105, 110, 100, 95,
            108, 111, 111, 116, 95, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 103,
            111, 116, 103, 111, 108, 100, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            112, 101, 108, 108, 95, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 112,
            97, 121, 104, 101, 97, 108, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 110,
            111, 99, 97, 115, 104, 0, 0, 0,
            111, 119, 95, 101, 110, 114, 97, 103,
            101, 0, 0, 0, 111, 119, 95, 119,
            101, 114, 101, 115, 101, 101, 110, 0,
            111, 119, 95, 115, 116, 97, 114, 116,
            112, 114, 97, 121, 0, 0, 0, 0,
            111, 119, 95, 107, 101, 101, 112, 112,
            114, 97, 121, 0, 111, 119, 95, 115,
            116, 111, 112, 112, 114, 97, 121, 0,
            111, 119, 95, 100, 101, 115, 116, 114,
            111, 121, 99, 97, 109, 112, 0, 0,
            111, 119, 95, 116, 101, 109, 112, 108,
            101, 0, 0, 0, 111, 119, 95, 109,
            111, 114, 101, 116, 117, 114, 110, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 103,
            101, 116, 113, 117, 101, 115, 116, 0,
            111, 119, 95, 100, 111, 113, 117, 101,
            115, 116, 0, 0, 0, 0, 0, 0,
            111, 119, 95, 114, 101, 115, 116, 97,
            114, 116, 0, 0, 0, 0, 0, 0,
            111, 119, 95, 110, 111, 112, 111, 116,
            105, 111, 110, 0, 0, 0, 0, 0,
            111, 119, 95, 102, 105, 110, 100, 95,
            108, 111, 111, 116, 95, 51, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 105, 110, 116, 114, 111, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            116, 97, 116, 115, 95, 97, 99, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            116, 97, 116, 115, 95, 97, 99, 113,
            117, 101, 115, 116, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 115,
            116, 97, 116, 115, 95, 100, 109, 103,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 115, 116, 97, 116, 115,
            95, 116, 104, 97, 99, 111, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 105,
            100, 95, 100, 114, 97, 103, 95, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 105,
            100, 95, 109, 111, 110, 115, 116, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 105, 100, 95, 108, 111,
            111, 116, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 105, 100, 95, 108, 111,
            111, 116, 95, 0, 111, 119, 95, 116,
            101, 114, 114, 97, 105, 110, 95, 88,
            0, 0, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            111, 119, 95, 105, 100, 95, 116, 101,
            114, 114, 0, 0, 109, 105, 110, 105,
            103, 97, 109, 101, 0, 0, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 105,
            100, 95, 99, 105, 116, 121, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 105,
            100, 95, 99, 97, 109, 112, 0, 0,
            109, 105, 110, 105, 103, 97, 109, 101,
            0, 0, 0, 0, 0, 0, 0, 0,
            111, 119, 109, 111, 110, 37, 50, 46,
            50, 100, 37, 99, 0, 0, 0, 0,
            105, 102, 97, 99, 101, 92, 0, 0,
            111, 119, 116, 101, 114, 114, 37, 50,
            46, 50, 100, 0, 105, 102, 97, 99,
            101, 92, 0, 0, 111, 119, 99, 109,
            98, 116, 37, 50, 46, 50, 100, 0,
            105, 102, 97, 99, 101, 92, 0, 0,
            111, 119, 108, 111, 111, 116, 37, 50,
            46, 50, 100, 0, 105, 102, 97, 99,
            101, 92, 0, 0, 111, 119, 95, 101,
            110, 116, 101, 114, 103, 97, 109, 101,
            0, 0, 0, 0, 111, 119, 95, 114,
            101, 115, 117, 109, 101, 0, 0, 0,
        };
        // Nineteen bytes, matching the 0x13 length in getDataBlocks. Every value lies between 0
        // and 9, so the array can safely index anything with at least ten entries.
        switchTableData1 = new byte[] {
            0, 1, 2, 9, 3, 9, 4, 5, 9, 9, 9, 9, 6, 9, 9, 7, 9, 9, 8,
        };
        // Ten bytes, matching the 0xA length in getDataBlocks. Every value lies between 0 and 4.
        switchTableData2 = new byte[] {
            0, 4, 4, 4, 4, 4, 4, 1, 2, 3,
        };
    }

    // Each block: name, address, length and its bytes.
    public static SegmentSpec[] getDataBlocks() {
        // Builds a new array of specs on each call. The byte arrays passed in, however, are the
        // same static arrays on every call, not new ones made here. The order of the slots does
        // not follow the numbering in the labels: slot 2 holds jump table 3, and the two switch
        // blocks sit last.
        SegmentSpec[] specs = new SegmentSpec[10];
        specs[0] = new SegmentSpec("jump table 1", 0x573EA4, 0x2C, jumpTable1Data);
        specs[1] = new SegmentSpec("jump table 2", 0x5731D4, 0x18, jumpTable2Data);
        specs[2] = new SegmentSpec("jump table 3", 0x571EAC, 0x10, jumpTable3Data);
        specs[3] = new SegmentSpec("jump table 4", 0x571ACC, 0x14, jumpTable4Data);
        specs[4] = new SegmentSpec("jump table 5", 0x571AEC, 0x10, jumpTable5Data);
        specs[5] = new SegmentSpec("jump table 6", 0x5712AC, 0x28, jumpTable6Data);
        // The third argument, 0xc0, is 192 and equals ss2Data.length. A mismatch between the
        // stated length and the array would go unnoticed here, because nothing in this method
        // compares them.
        specs[6] = new SegmentSpec("ss2 data", 0x6A3F48, 0xc0, ss2Data);
        specs[7] = new SegmentSpec("owz data", 0x6A5C30, 0xa90, owzData);
        // Slots 8 and 9 share the label "switch statement", so labels do not identify blocks
        // uniquely. Callers have to tell these two apart by slot index or by the second argument.
        specs[8] = new SegmentSpec("switch statement", 0x5712D4, 0x13, switchTableData1);
        specs[9] = new SegmentSpec("switch statement", 0x571AE0, 0xA, switchTableData2);
        return specs;
    }

    /**
     * Returns a new 454-byte (0x1C6) array on each call, so a caller may change its copy without
     * affecting later calls. Every index that is not assigned below stays zero.
     */
    public static byte[] getLookupTable() {
        byte[] table = new byte[0x1C6];
        // The first run sets only the even offsets from 0x02 to 0x88 and leaves the odd offsets at
        // zero. Read as unsigned bytes, the values rise steadily from 1 at offset 0x02 to 0xF9 at
        // offset 0x88.
        table[2] = 1;
        table[4] = 2;
        table[6] = 3;
        table[8] = 4;
        table[0x0A] = 5;
        table[0x0C] = 6;
        table[0x0E] = 7;
        table[0x10] = 8;
        table[0x12] = 9;
        table[0x14] = 0xA;
        table[0x16] = 0xB;
        table[0x18] = 0xC;
        table[0x1A] = 0xD;
        table[0x1C] = 0xE;
        table[0x1E] = 0xF;
        table[0x20] = 0x10;
        table[0x22] = 0x11;
        table[0x24] = 0x12;
        table[0x26] = 0x13;
        table[0x28] = 0x14;
        table[0x2A] = 0x15;
        table[0x2C] = 0x16;
        table[0x2E] = 0x17;
        table[0x30] = 0x18;
        table[0x32] = 0x19;
        table[0x34] = 0x1A;
        table[0x36] = 0x1B;
        table[0x38] = 0x1C;
        table[0x3A] = 0x1D;
        table[0x3C] = 0x1E;
        table[0x3E] = 0x1F;
        table[0x40] = 0x20;
        table[0x42] = 0x25;
        table[0x44] = 0x29;
        table[0x46] = 0x2D;
        table[0x48] = 0x34;
        table[0x4A] = 0x3D;
        table[0x4C] = 0x48;
        table[0x4E] = 0x51;
        table[0x50] = 0x53;
        table[0x52] = 0x56;
        table[0x54] = 0x59;
        table[0x56] = 0x60;
        table[0x58] = 0x67;
        table[0x5A] = 0x6A;
        table[0x5C] = 0x6E;
        table[0x5E] = 0x71;
        table[0x60] = 0x77;
        table[0x62] = 0x7F;
        // An int constant such as 0xFFFFFF83 equals -125, which fits in a byte. Java therefore
        // accepts the assignment without a cast and stores the bit pattern 0x83, which reads back
        // as 131 when masked with 0xFF. Every later 0xFFFFFFxx constant works the same way.
        table[0x64] = 0xFFFFFF83;
        table[0x66] = 0xFFFFFF89;
        table[0x68] = 0xFFFFFF90;
        table[0x6A] = 0xFFFFFF97;
        table[0x6C] = 0xFFFFFF9E;
        table[0x6E] = 0xFFFFFFA5;
        table[0x70] = 0xFFFFFFAB;
        table[0x72] = 0xFFFFFFB2;
        table[0x74] = 0xFFFFFFB9;
        table[0x76] = 0xFFFFFFBB;
        table[0x78] = 0xFFFFFFBD;
        table[0x7A] = 0xFFFFFFC3;
        table[0x7C] = 0xFFFFFFCA;
        table[0x7E] = 0xFFFFFFD0;
        table[0x80] = 0xFFFFFFD6;
        table[0x82] = 0xFFFFFFE2;
        table[0x84] = 0xFFFFFFEA;
        table[0x86] = 0xFFFFFFF1;
        table[0x88] = 0xFFFFFFF9;
        // From here the layout changes. Offset 0x8A is left at zero, every odd offset from 0x8B to
        // 0xDD holds 1, and the even offsets from 0x8C rise, read as unsigned, from 6 up to 0xFE
        // at 0xDC.
        table[0x8B] = 1;
        table[0x8C] = 6;
        table[0x8D] = 1;
        table[0x8E] = 12;
        table[0x8F] = 1;
        table[0x90] = 19;
        table[0x91] = 1;
        table[0x92] = 26;
        table[0x93] = 1;
        table[0x94] = 28;
        table[0x95] = 1;
        table[0x96] = 34;
        table[0x97] = 1;
        table[0x98] = 41;
        table[0x99] = 1;
        table[0x9A] = 47;
        table[0x9B] = 1;
        table[0x9C] = 57;
        table[0x9D] = 1;
        table[0x9E] = 65;
        table[0x9F] = 1;
        table[0xA0] = 73;
        table[0xA1] = 1;
        table[0xA2] = 80;
        table[0xA3] = 1;
        table[0xA4] = 89;
        table[0xA5] = 1;
        table[0xA6] = 96;
        table[0xA7] = 1;
        table[0xA8] = 103;
        table[0xA9] = 1;
        table[0xAA] = 111;
        table[0xAB] = 1;
        table[0xAC] = 118;
        table[0xAD] = 1;
        table[0xAE] = 126;
        table[0xAF] = 1;
        table[0xB0] = 0xFFFFFF8B;
        table[0xB1] = 1;
        table[0xB2] = 0xFFFFFF93;
        table[0xB3] = 1;
        table[0xB4] = 0xFFFFFF9B;
        table[0xB5] = 1;
        table[0xB6] = 0xFFFFFFA3;
        table[0xB7] = 1;
        table[0xB8] = 0xFFFFFFA6;
        table[0xB9] = 1;
        table[0xBA] = 0xFFFFFFAC;
        table[0xBB] = 1;
        table[0xBC] = 0xFFFFFFAF;
        table[0xBD] = 1;
        table[0xBE] = 0xFFFFFFB5;
        table[0xBF] = 1;
        table[0xC0] = 0xFFFFFFBC;
        table[0xC1] = 1;
        table[0xC2] = 0xFFFFFFBF;
        table[0xC3] = 1;
        table[0xC4] = 0xFFFFFFC5;
        table[0xC5] = 1;
        table[0xC6] = 0xFFFFFFCB;
        table[0xC7] = 1;
        table[0xC8] = 0xFFFFFFD1;
        table[0xC9] = 1;
        table[0xCA] = 0xFFFFFFD6;
        table[0xCB] = 1;
        table[0xCC] = 0xFFFFFFDB;
        table[0xCD] = 1;
        table[0xCE] = 0xFFFFFFDF;
        table[0xCF] = 1;
        table[0xD0] = 0xFFFFFFE4;
        table[0xD1] = 1;
        table[0xD2] = 0xFFFFFFE9;
        table[0xD3] = 1;
        table[0xD4] = 0xFFFFFFEB;
        table[0xD5] = 1;
        table[0xD6] = 0xFFFFFFEE;
        table[0xD7] = 1;
        table[0xD8] = 0xFFFFFFF3;
        table[0xD9] = 1;
        table[0xDA] = 0xFFFFFFF5;
        table[0xDB] = 1;
        table[0xDC] = 0xFFFFFFFE;
        table[0xDD] = 1;
        // At 0xDE the even-offset value drops back to 3 after the 0xFE at 0xDC. From 0xDF on, the
        // odd offsets switch to 2, and the even offsets rise again, up to 0xFF at 0x13C.
        table[0xDE] = 3;
        table[0xDF] = 2;
        table[0xE0] = 9;
        table[0xE1] = 2;
        table[0xE2] = 15;
        table[0xE3] = 2;
        table[0xE4] = 20;
        table[0xE5] = 2;
        table[0xE6] = 25;
        table[0xE7] = 2;
        table[0xE8] = 31;
        table[0xE9] = 2;
        table[0xEA] = 36;
        table[0xEB] = 2;
        table[0xEC] = 41;
        table[0xED] = 2;
        table[0xEE] = 47;
        table[0xEF] = 2;
        table[0xF0] = 56;
        table[0xF1] = 2;
        table[0xF2] = 62;
        table[0xF3] = 2;
        table[0xF4] = 68;
        table[0xF5] = 2;
        table[0xF6] = 74;
        table[0xF7] = 2;
        table[0xF8] = 78;
        table[0xF9] = 2;
        table[0xFA] = 80;
        table[0xFB] = 2;
        table[0xFC] = 84;
        table[0xFD] = 2;
        table[0xFE] = 91;
        table[0xFF] = 2;
        table[0x100] = 93;
        table[0x101] = 2;
        table[0x102] = 101;
        table[0x103] = 2;
        table[0x104] = 106;
        table[0x105] = 2;
        table[0x106] = 111;
        table[0x107] = 2;
        table[0x108] = 117;
        table[0x109] = 2;
        table[0x10A] = 123;
        table[0x10B] = 2;
        table[0x10C] = 0xFFFFFF81;
        table[0x10D] = 2;
        table[0x10E] = 0xFFFFFF88;
        table[0x10F] = 2;
        table[0x110] = 0xFFFFFF8E;
        table[0x111] = 2;
        table[0x112] = 0xFFFFFF93;
        table[0x113] = 2;
        table[0x114] = 0xFFFFFF98;
        table[0x115] = 2;
        table[0x116] = 0xFFFFFF9D;
        table[0x117] = 2;
        table[0x118] = 0xFFFFFFA1;
        table[0x119] = 2;
        table[0x11A] = 0xFFFFFFA7;
        table[0x11B] = 2;
        table[0x11C] = 0xFFFFFFAB;
        table[0x11D] = 2;
        table[0x11E] = 0xFFFFFFB3;
        table[0x11F] = 2;
        table[0x120] = 0xFFFFFFBC;
        table[0x121] = 2;
        table[0x122] = 0xFFFFFFC2;
        table[0x123] = 2;
        table[0x124] = 0xFFFFFFC3;
        table[0x125] = 2;
        table[0x126] = 0xFFFFFFC4;
        table[0x127] = 2;
        table[0x128] = 0xFFFFFFCC;
        table[0x129] = 2;
        table[0x12A] = 0xFFFFFFD4;
        table[0x12B] = 2;
        table[0x12C] = 0xFFFFFFDC;
        table[0x12D] = 2;
        table[0x12E] = 0xFFFFFFE2;
        table[0x12F] = 2;
        table[0x130] = 0xFFFFFFE7;
        table[0x131] = 2;
        table[0x132] = 0xFFFFFFED;
        table[0x133] = 2;
        table[0x134] = 0xFFFFFFF5;
        table[0x135] = 2;
        table[0x136] = 0xFFFFFFFC;
        table[0x137] = 2;
        table[0x138] = 0xFFFFFFFD;
        table[0x139] = 2;
        table[0x13A] = 0xFFFFFFFE;
        table[0x13B] = 2;
        table[0x13C] = 0xFFFFFFFF;
        table[0x13D] = 2;
        // Offset 0x13E is skipped, so it stays zero. From 0x13F on, the odd offsets hold 3 and the
        // even offsets rise from 1 at 0x140 to 103 at 0x1C4.
        table[0x13F] = 3;
        table[0x140] = 1;
        table[0x141] = 3;
        table[0x142] = 7;
        table[0x143] = 3;
        table[0x144] = 11;
        table[0x145] = 3;
        table[0x146] = 17;
        table[0x147] = 3;
        table[0x148] = 22;
        table[0x149] = 3;
        table[0x14A] = 30;
        table[0x14B] = 3;
        table[0x14C] = 37;
        table[0x14D] = 3;
        table[0x14E] = 38;
        table[0x14F] = 3;
        table[0x150] = 39;
        table[0x151] = 3;
        table[0x152] = 40;
        table[0x153] = 3;
        table[0x154] = 41;
        table[0x155] = 3;
        table[0x156] = 42;
        table[0x157] = 3;
        table[0x158] = 43;
        table[0x159] = 3;
        table[0x15A] = 44;
        table[0x15B] = 3;
        table[0x15C] = 45;
        table[0x15D] = 3;
        table[0x15E] = 46;
        table[0x15F] = 3;
        table[0x160] = 47;
        table[0x161] = 3;
        table[0x162] = 48;
        table[0x163] = 3;
        table[0x164] = 49;
        table[0x165] = 3;
        table[0x166] = 50;
        table[0x167] = 3;
        table[0x168] = 51;
        table[0x169] = 3;
        table[0x16A] = 52;
        table[0x16B] = 3;
        table[0x16C] = 53;
        table[0x16D] = 3;
        table[0x16E] = 54;
        table[0x16F] = 3;
        table[0x170] = 55;
        table[0x171] = 3;
        table[0x172] = 56;
        table[0x173] = 3;
        table[0x174] = 57;
        table[0x175] = 3;
        table[0x176] = 58;
        table[0x177] = 3;
        table[0x178] = 59;
        table[0x179] = 3;
        table[0x17A] = 60;
        table[0x17B] = 3;
        table[0x17C] = 61;
        table[0x17D] = 3;
        table[0x17E] = 62;
        table[0x17F] = 3;
        table[0x180] = 63;
        table[0x181] = 3;
        table[0x182] = 64;
        table[0x183] = 3;
        table[0x184] = 65;
        table[0x185] = 3;
        table[0x186] = 66;
        table[0x187] = 3;
        table[0x188] = 67;
        table[0x189] = 3;
        table[0x18A] = 68;
        table[0x18B] = 3;
        table[0x18C] = 69;
        table[0x18D] = 3;
        table[0x18E] = 70;
        table[0x18F] = 3;
        table[0x190] = 71;
        table[0x191] = 3;
        table[0x192] = 72;
        table[0x193] = 3;
        table[0x194] = 73;
        table[0x195] = 3;
        table[0x196] = 74;
        table[0x197] = 3;
        table[0x198] = 75;
        table[0x199] = 3;
        table[0x19A] = 76;
        table[0x19B] = 3;
        table[0x19C] = 77;
        table[0x19D] = 3;
        table[0x19E] = 78;
        table[0x19F] = 3;
        table[0x1A0] = 79;
        table[0x1A1] = 3;
        table[0x1A2] = 80;
        table[0x1A3] = 3;
        table[0x1A4] = 81;
        table[0x1A5] = 3;
        table[0x1A6] = 82;
        table[0x1A7] = 3;
        table[0x1A8] = 83;
        table[0x1A9] = 3;
        table[0x1AA] = 84;
        table[0x1AB] = 3;
        table[0x1AC] = 85;
        table[0x1AD] = 3;
        table[0x1AE] = 86;
        table[0x1AF] = 3;
        table[0x1B0] = 87;
        table[0x1B1] = 3;
        table[0x1B2] = 88;
        table[0x1B3] = 3;
        table[0x1B4] = 89;
        table[0x1B5] = 3;
        table[0x1B6] = 90;
        table[0x1B7] = 3;
        table[0x1B8] = 91;
        table[0x1B9] = 3;
        table[0x1BA] = 92;
        table[0x1BB] = 3;
        table[0x1BC] = 93;
        table[0x1BD] = 3;
        table[0x1BE] = 94;
        table[0x1BF] = 3;
        table[0x1C0] = 95;
        table[0x1C1] = 3;
        table[0x1C2] = 96;
        table[0x1C3] = 3;
        table[0x1C4] = 103;
        // 0x1C5 is 453, the last valid index of a 454-byte table. Adding an entry past it would
        // throw ArrayIndexOutOfBoundsException when this method runs.
        table[0x1C5] = 3;
        return table;
    }

    // Lines of the resource have the form key:"value".
    public static String getString(String key) {
        // A relative resource name is resolved against the package of Assets, so the file must sit
        // in a data folder beside this class. The file is opened again and read from the start on
        // every call, so the cost of a lookup grows with the number of lines before the key.
        InputStream input = Assets.class.getResourceAsStream("data/strings.crf");
        // No charset is given, so the platform default charset decodes the file. Text outside
        // plain ASCII can therefore read differently on different machines.
        BufferedReader br = new BufferedReader(new InputStreamReader(input));
        // Closing the reader closes the resource stream too, on every way out of the lookup.
        try (br) {
            String line = br.readLine();
            while (line != null) {
                // The first colon splits key from value. A key therefore cannot contain a colon,
                // while a value can.
                int colonIndex = line.indexOf(':');
                // Assertions run only when the JVM enables them. Without them, a line with no
                // colon reaches substring(0, -1), which throws StringIndexOutOfBoundsException;
                // that exception is not an IOException, so it leaves the method. Every line in the
                // file must therefore contain a colon.
                assert colonIndex != -1;
                // The comparison is exact and case-sensitive. The first matching line wins, so any
                // later line with the same key is never read.
                if (line.substring(0, colonIndex).equals(key)) {
                    // The start index skips the colon and the character after it, and the end
                    // index drops the last character. For the line title:"Hi" and key title,
                    // colonIndex is 5, so the call is substring(7, 9), which gives Hi.
                    String result = line.substring(colonIndex + 2, line.length() - 1);
                    // Rebuilding the line checks that the skipped and dropped characters were
                    // double quotes. As with the other assertion, the check runs only when
                    // assertions are enabled.
                    assert line.equals(key + ":\"" + result + "\"");
                    // Escapes are undone in this order: each backslash-n pair becomes a newline
                    // first, and then each doubled backslash becomes a single one. For example,
                    // the stored text a\nb becomes a, a line break, then b.
                    result = result.replace("\\n", "\n");
                    result = result.replace("\\\\", "\\");
                    return result;
                }
                line = br.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached both when no line matches and after an IOException has been printed. A caller
        // sees null in both cases and cannot tell them apart.
        return null;
    }

    /**
     * Paths are relative to the data folder beside this class. An IOException from decoding is
     * printed and turned into a null return.
     */
    private static BufferedImage readImage(String path) {
        URL url = Assets.class.getResource("data/" + path);
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies any image into a new image whose format matches the default screen device's
     * configuration. This makes later drawing of the result to that screen cheaper, because no
     * format conversion is needed.
     */
    private static BufferedImage toCompatibleImage(Image image, 
            boolean transparent) {
        // Width and height are read with a null observer, so the source must already know its
        // size. A transparent copy uses BITMASK, where each pixel is either fully shown or fully
        // clear; otherwise the copy is OPAQUE.
        BufferedImage newImage =
                GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration()
                .createCompatibleImage(image.getWidth(null),
                image.getHeight(null),
                transparent ? Transparency.BITMASK : Transparency.OPAQUE);
        // The draw is what actually copies the pixels into the new image. dispose then frees the
        // Graphics2D at once instead of leaving it for garbage collection.
        Graphics2D g = newImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return newImage;
    }

    /**
     * Runs the image's pixels through a TransparentColorFilter built from the key colour. The
     * result is a Toolkit image made from a producer, not a BufferedImage, so every caller passes
     * it on to toCompatibleImage.
     */
    private static Image applyColorKey(Image image, Color key) {
        TransparentColorFilter filter = new TransparentColorFilter(key);
        FilteredImageSource producer = new FilteredImageSource(image.getSource(),
                filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

    /**
     * Loads the named file without a colour key into an OPAQUE copy, so the result keeps no
     * transparent pixels.
     */
    public static BufferedImage loadImage(String name) {
        BufferedImage image = readImage(name);
        return toCompatibleImage(image, false);
    }

    /**
     * Uses a BITMASK copy but no colour key. Any transparency in the result can come only from the
     * font.png file itself.
     */
    public static BufferedImage loadFontImage() {
        BufferedImage image = readImage("font.png");
        return toCompatibleImage(image, true);
    }

    /**
     * Uses cyan (0, 255, 255) as the filter's key colour, then makes a BITMASK copy.
     */
    public static BufferedImage getGameBackground() {
        Image image = readImage("gameback.png");
        image = applyColorKey(image, new Color(0, 255, 255));
        return toCompatibleImage(image, true);
    }

    /**
     * Uses magenta (255, 0, 255) as the key colour, unlike the background and the cursor, which
     * use cyan.
     */
    public static BufferedImage getGameIcon() {
        Image image = readImage("gameicon.png");
        image = applyColorKey(image, new Color(255, 0, 255));
        return toCompatibleImage(image, true);
    }

    /**
     * Builds a custom cursor from cursor.png after filtering it with the cyan key colour.
     */
    public static Cursor createCursor() {
        Image image = readImage("cursor.png");
        image = applyColorKey(image, new Color(0, 255, 255));
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The toolkit returns the supported cursor size closest to the image's own size. That
        // size, not the image's size, decides the canvas built next.
        Dimension cursorSize = tk.getBestCursorSize(image.getWidth(null), 
                image.getHeight(null));
        // The image is drawn at the origin without scaling. An image larger than the best size is
        // clipped at the right and bottom, and a smaller one leaves the rest of the BITMASK canvas
        // at its initial, transparent pixels.
        BufferedImage newImage =
                GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration()
                .createCompatibleImage(cursorSize.width,
                cursorSize.height,
                Transparency.BITMASK);
        Graphics2D g = newImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        // The hotspot (0, 0) puts the click point at the cursor image's top-left pixel. "cursor"
        // is the name given to the new cursor.
        return tk.createCustomCursor(newImage, new Point(0, 0), "cursor");
    }
}
