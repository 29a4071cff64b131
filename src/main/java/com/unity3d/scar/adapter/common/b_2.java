/*
 * Builds errors through static factories. Each factory picks a c_2 code and a message, then passes
 * the placement, ad unit id and message through to l_2. getDomain reports "GMA" for every
 * instance.
 */
package com.unity3d.scar.adapter.common;

import ads.AdInfo;

public class b_2 extends l_2 {
    /**
     * This constructor passes a null message.
     */
    public b_2(c_2 code, Object... args) {
        super(code, null, args);
    }

    public b_2(c_2 code, String message, Object... args) {
        super(code, message, args);
    }

    /**
     * Used when no query info metadata exists for the ad. The placement is put into the message,
     * and the same text is repeated as the last argument.
     */
    public static b_2 g(AdInfo info) {
        String reason = String.format("Missing queryInfoMetadata for ad %s", info.getPlacement());

        return new b_2(c_2.QUERY_NOT_FOUND_ERROR, reason, info.getPlacement(), info.getAdUnitId(), reason);
    }

    public static b_2 c(AdInfo info, String adapterError) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, adapterError, info.getPlacement(), info.getAdUnitId(), adapterError);
    }


    public static b_2 d(AdInfo info, String adapterError) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, adapterError, info.getPlacement(), info.getAdUnitId(), adapterError);
    }

    /**
     * The signals error carries only the message as its argument.
     */
    public static b_2 e(String adapterError) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, adapterError, adapterError);
    }

    /**
     * The unsupported error passes the message but no arguments.
     */
    public static b_2 b(String adapterError) {
        return new b_2(c_2.SCAR_UNSUPPORTED, adapterError);
    }

    /**
     * Takes the placement and ad unit id directly rather than from an AdInfo, so it can be used
     * when no ad object exists.
     */
    public static b_2 f(String placement, String adUnitId, String adapterError) {
        return new b_2(c_2.NO_AD_ERROR, adapterError, placement, adUnitId, adapterError);
    }

    public static b_2 a(AdInfo info) {
        String reason = String.format("Cannot show ad that is not loaded for placement %s", info.getPlacement());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, reason, info.getPlacement(), info.getAdUnitId(), reason);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
