package com.solmevex.zmrklibrary.zmrkdatasync;

/**
 * Wrapper class for android resource IDs.
 */
public final class R {

    /**
     * android resource IDs.
     */
    public static final class drawable {

        public static final int ic_action_search = 2130837606;

        public static final int ic_launcher = 2130837607;

    }

    /**
     * android resource IDs.
     */
    public static final class id {

        public static final int menu_settings = 2131427564;

    }

    /**
     * android resource IDs.
     */
    public static final class layout {

        /* R.layout.activity_main
         */
        public static final int activity_main = 2130903040;

    }

    /**
     * android resource IDs.
     */
    public static final class menu {

        /* R.menu.activity_main
         */
        public static final int activity_main = 2131623936;

    }

    /**
     * android resource IDs.
     */
    public static final class string {

        public static final int app_name = 2131296289;

        public static final int hello_world = 2131296290;

        public static final int menu_settings = 2131296291;

        public static final int title_activity_main = 2131296292;

    }

    /**
     * android resource IDs.
     */
    public static final class style {

        public static final int AppTheme = 2131361799;

    }
}
