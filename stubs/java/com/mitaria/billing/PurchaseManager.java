// Stand-in for the billing service's purchase check (com.mitaria.billing), which is not part of
// this project: it answers unpaid. Only a test's own call to setPremiumForTest makes it paid.
package com.mitaria.billing;

import android.content.Context;

/**
 * Whether the user bought the ad-free version.
 */
public class PurchaseManager {
    private static boolean sPremium = false;

    /** False (unpaid) unless a test called setPremiumForTest(true). */
    public static boolean isPremiumVersion(Context context) {
        return sPremium;
    }

    /** For tests only: no app code calls this. */
    public static void setPremiumForTest(boolean premium) {
        sPremium = premium;
    }
}
