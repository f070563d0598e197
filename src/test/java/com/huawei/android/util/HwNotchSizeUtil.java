// Test fixture: the vendor class that a Huawei ROM provides.
package com.huawei.android.util;

public class HwNotchSizeUtil {
    public static boolean hasNotchInScreen() {
        return true;
    }

    public static int[] getNotchSize() {
        // The EMUI test expects GetNotchSize(0) to return the 90.
        return new int[]{120, 90};
    }
}
