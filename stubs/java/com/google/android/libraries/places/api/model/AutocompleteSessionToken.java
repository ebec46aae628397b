// Stand-in for the Places SDK's AutocompleteSessionToken: an opaque token that groups the
// autocomplete queries of one search session. The bundled place search needs none, so it carries
// nothing.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
