/*
 * Parses a comma-separated string of nine numbers into a parameter object with public fields,
 * logging the input beside the parsed result.
 */
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import android.text.TextUtils;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Arrays;

public class RepresentParam {
    private static final String TAG = "RepresentParam";

    public int actionType;
    public int symmetriType;
    public float[] coeff1 = new float[] {0, 0};
    public float[] coeff2 = new float[] {0, 0};
    public int id;
    public float radiusCoeff;
    public float intensity;

    public static RepresentParam parseParam(String raw) {
        RepresentParam result = new RepresentParam();
        // A null or empty string skips parsing, so the result keeps its defaults: zero scalars and
        // zeroed two-element coefficient arrays.
        if (!TextUtils.isEmpty(raw)) {
            // Positional fields: ints at 0, 1 and 6, floats elsewhere. Fewer than nine parts
            // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException. Example: "1,0,0.5,0.2,0.1,0.3,7,1.5,0.8" gives coeff1 [0.5,
            // 0.2] and id 7.
            String[] split = raw.trim().split(",");
            result.actionType = Integer.parseInt(split[0]);
            result.symmetriType = Integer.parseInt(split[1]);
            result.coeff1[0] = Float.parseFloat(split[2]);
            result.coeff1[1] = Float.parseFloat(split[3]);
            result.coeff2[0] = Float.parseFloat(split[4]);
            result.coeff2[1] = Float.parseFloat(split[5]);
            result.id = Integer.parseInt(split[6]);
            result.radiusCoeff = Float.parseFloat(split[7]);
            result.intensity = Float.parseFloat(split[8]);
        }
        Logger.d(TAG, "parseParam: " + raw + ", result: " + result);
        return result;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each coefficient pair as a bracketed list, such as coeff1=[0.5,
        // 0.2].
        return "RepresentParam{" +
                "actionType=" + actionType +
                ", symmetriType=" + symmetriType +
                ", coeff1=" + Arrays.toString(coeff1) +
                ", coeff2=" + Arrays.toString(coeff2) +
                ", id=" + id +
                ", radiusCoeff=" + radiusCoeff +
                ", intensity=" + intensity +
                '}';
    }
}
