/*
 * Picture-mode parameter record: a lazily created singleton that adds focus, exposure, white
 * balance, HD mode and delay-take fields to the shared params, while clearInstance discards it so
 * the next getInstance starts from defaults.
 */
package com.draletro.beauty.params;

public class PictureParams extends BaseParams {
    public String focusMode = "";
    public String exposureMode = "";
    public String whiteBalanceMode = "";
    public String hdTakeMode = "";
    /**
     * CLOSE_MODE is a compile-time constant, so it is already "close" here despite being declared
     * below.
     */
    public String delayTake = CLOSE_MODE;

    private static PictureParams instance;

    private PictureParams() {
    }

    public static final String CLOSE_MODE = "close";

    public static synchronized PictureParams getInstance() {
        if (instance == null) {
            instance = new PictureParams();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }
}
