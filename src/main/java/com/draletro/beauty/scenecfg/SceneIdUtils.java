/*
 * Stateless static checks that classify a scene id against fixed value sets as paid, invalid or
 * known.
 */
package com.draletro.beauty.scenecfg;

public class SceneIdUtils {

    /**
     * 是否属于指定的场景id
     */
    public static boolean isPaidScene(Long sceneId) {
        // sceneId is unboxed for each comparison, so a null argument throws NullPointerException.
        // isInvalidScene tests for null first and does not.
        return sceneId == 42000
                || sceneId == 40000
                || sceneId == 44000
                || sceneId == 46000
                || sceneId == 47000
                || sceneId == 48000
                || sceneId == 49000;
    }

    /**
     * 是否是无效id
     */
    public static boolean isInvalidScene(Long sceneId) {
        // Null and any negative id are invalid, as are the listed ids ending in 001. The matching
        // paid ids, such as 40000, are not invalid.
        return sceneId == null
                || sceneId < 0
                || sceneId == 40001
                || sceneId == 44001
                || sceneId == 42001
                || sceneId == 46001
                || sceneId == 47001
                || sceneId == 48001
                || sceneId == 49001
                ;
    }

    /**
     * 是否是已知id
     */
    public static boolean isKnownSceneId(long sceneId) {
        boolean isKnown = false;
        // The cast keeps the low 32 bits, so 4294967297 becomes 1 and counts as known. Id 1 is
        // known here but not paid.
        switch ((int)sceneId)
        {
            case 40000:
            case 44000:
            case 46000:
            case 42000:
            case 1:
            case 47000:
            case 48000:
            case 49000:
                isKnown = true;
                break;
            default:
                break;
        }

        return isKnown;
    }
}
