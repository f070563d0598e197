// Test fixture: the vendor class that a Flyme ROM provides.
package flyme.config;

public class FlymeFeature {
    /**
     * Always true here, so code reading this flag takes its fringe-device branch.
     */
    public static final boolean IS_FRINGE_DEVICE = true;
}
