package com.RGInerface;

/**
 * Holds the callback type the bridge hands results through.
 */
public interface RGInterface {
    /**
     * Hands results back to the caller that asked for them; each value becomes one script argument.
     */
    interface CallBackFunction {
        /**
         * Values arrive in the order given; a call with no values passes an empty array.
         */
        void callBackFunc(Object... data);
    }
}
