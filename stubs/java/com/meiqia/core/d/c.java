/** Stand-in for the Meiqia customer-service chat SDK: the callback of setting the visitor's details (obfuscated name the app uses). */
package com.meiqia.core.d;

public interface c {

    void onSuccess();

    void onFailure(int code, String message);
}
