package com.beldetro.kuaid;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string; it ends with this app's package name, com.beldetro.kuaid.
         */
        public static final String kuaid=
                "getui.permission.GetuiService.com.kaiy.kuaid";
    }
}
