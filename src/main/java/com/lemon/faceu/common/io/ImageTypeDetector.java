/*
 * Classifies an image file as JPEG, PNG or unknown from its leading bytes, not from its name or
 * extension. A path string becomes a File, the File overload reads the first eight bytes, and both
 * end in detectImageTypeFromBytes, which compares those bytes with each format's start signature.
 * Every failure path returns TYPE_UNKNOWN instead of throwing: an empty name, a null or missing
 * file, a file shorter than eight bytes, or a null or short header.
 */
package com.lemon.faceu.common.io;

import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageTypeDetector {

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_PNG = 2;
    /**
     * Eight bytes is the full PNG signature; the JPEG check needs only the first two.
     */
    private static final int HEADER_SIZE = 8;

    public static int detectImageType(String fileName){
        int type = TYPE_UNKNOWN;

        if(StringUtils.isEmpty(fileName)){
            return type;
        }

        File file = new File(fileName);
        return detectImageType(file);

    }

    public static int detectImageType(File file){
        final byte[] header = new byte[HEADER_SIZE];
        if(file == null){
            return TYPE_UNKNOWN;
        }
        if(file.exists()){
            // A file shorter than the header could never fill it through readFully, so it is
            // rejected before a stream is opened.
            if(file.length() < header.length){
                return TYPE_UNKNOWN;
            }
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new FileInputStream(file));
                stream.readFully(header);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(stream);
            }
        }
        // A nonexistent file also reaches this call; its header is still all zeros, which matches
        // neither signature.
        return detectImageTypeFromBytes(header);
    }

    public static int detectImageTypeFromBytes(byte[] header){
        if(header == null || header.length < HEADER_SIZE){
            return TYPE_UNKNOWN;
        }
        // Only the first two bytes are tested, so any buffer of eight or more bytes that starts FF
        // D8 counts as JPEG.
        if(header[0] == (byte)0xFF && header[1] == (byte)0xD8){
            return TYPE_JPEG;
        }
        if(header[0] == (byte)0x89 && header[1] == (byte)0x50 && header[2] == (byte)0x4E
                && header[3] == (byte)0x47 && header[4] == (byte)0x0D && header[5] == (byte)0x0A
                && header[6] == (byte)0x1A && header[7] == (byte)0x0A){
            return TYPE_PNG;
        }
        return TYPE_UNKNOWN;
    }
}
