// Test fixture: the vendor class that a vivo ROM provides; 0x20 is its notch feature.
package android.util;

public class FtFeature {
    public static boolean isFeatureSupport(int feature) {
        // Only the notch feature is reported as supported; every other feature is false.
        return feature == 0x20;
    }
}
