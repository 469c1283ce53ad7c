// Stand-in for the Facebook Audience Network SDK (no ad service here): its ads never fail, so no error is made.
package com.facebook.ads;

public class AdError {
    public String getErrorMessage() {
        return "No ad error";
    }
}
