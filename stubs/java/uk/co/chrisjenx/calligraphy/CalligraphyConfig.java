// Stand-in for the Calligraphy library (not served): holds the default font configuration only.
package uk.co.chrisjenx.calligraphy;

/**
 * Keeps the config unused, unlike Calligraphy, which applies its default font to inflated views.
 */
public class CalligraphyConfig {
    private static CalligraphyConfig sInstance;

    private final String fontPath;
    private final int attrId;

    private CalligraphyConfig(Builder builder) {
        fontPath = builder.fontPath;
        attrId = builder.attrId;
    }

    public static void initDefault(CalligraphyConfig config) {
        sInstance = config;
    }

    public static class Builder {
        private String fontPath;
        private int attrId;

        public Builder setDefaultFontPath(String defaultFontAssetPath) {
            fontPath = defaultFontAssetPath;
            return this;
        }

        public Builder setFontAttrId(int fontAssetAttrId) {
            attrId = fontAssetAttrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
