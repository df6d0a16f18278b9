package com.bralato.extend;

public final class R {
    public static final class attr {
        public static final int minTextSize = 0x7f010025;
        public static final int precision = 0x7f010026;
        public static final int sizeToFit = 0x7f010027;
    }
    public static final class drawable {
        public static final int door_256 = 0x7f020058;
        public static final int ic_launcher = 0x7f020059;
    }
    public static final class string {
        public static final int app_name = 0x7f050031;
    }
    public static final class style {
        /**  
        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    
        Theme customizations available in newer API levels can go in
        res/values-vXX/styles.xml, while customizations related to
        backward-compatibility can go here.
    
        Base application theme for API 11+. This theme completely replaces
        AppBaseTheme from res/values/styles.xml on API 11+ devices.
        API 11 theme customizations can go here.

        Base application theme for API 14+. This theme completely replaces
        AppBaseTheme from BOTH res/values/styles.xml and
        res/values-v11/styles.xml on API 14+ devices.
        API 14 theme customizations can go here.
    
         */
        public static final int AppBaseTheme = 0x7f070003;
        /**  Application theme.
         */
        public static final int AppTheme = 0x7f070070;
    }
    public static final class styleable {
        /**  Attributes that can be used with a AutofitTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AutofitTextView_minTextSize com.bralato.extend:minTextSize}</code></td><td></td></tr>
           <tr><td><code>{@link #AutofitTextView_precision com.bralato.extend:precision}</code></td><td></td></tr>
           <tr><td><code>{@link #AutofitTextView_sizeToFit com.bralato.extend:sizeToFit}</code></td><td></td></tr>
           </table>
           @see #AutofitTextView_minTextSize
           @see #AutofitTextView_precision
           @see #AutofitTextView_sizeToFit
         */
        public static final int[] AutofitTextView = {
            0x7f010025, 0x7f010026, 0x7f010027
        };
        /**
          <p>This symbol is the offset where the {@link com.bralato.extend.R.attr#minTextSize}
          attribute's value can be found in the {@link #AutofitTextView} array.
        */
        public static final int AutofitTextView_minTextSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.bralato.extend.R.attr#precision}
          attribute's value can be found in the {@link #AutofitTextView} array.
        */
        public static final int AutofitTextView_precision = 1;
        /**
          <p>This symbol is the offset where the {@link com.bralato.extend.R.attr#sizeToFit}
          attribute's value can be found in the {@link #AutofitTextView} array.
        */
        public static final int AutofitTextView_sizeToFit = 2;
    }
}
