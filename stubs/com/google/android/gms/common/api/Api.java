// Stand-in for Google Play services: an API a GoogleApiClient may be built with. Google's
// services are not rebuilt; this only names the API.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
