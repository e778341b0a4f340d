package com.allerel;

/**
 * The older name of the ApiUrls endpoints, as ShareView and ProfileFragment take them.
 */
public interface AppConstants extends ApiUrls {
}
