package com.allerel.manager;

import com.allerel.ApiUrls;

/**
 * Addresses of the older cart screen.
 */
public class ApiConstants {
    /**
     * The tip shown above the cart (BaseNetReult.info).
     */
    public static final String CART_TIP = ApiUrls.dianaBaseUrl + "user/cart/tip";
}
