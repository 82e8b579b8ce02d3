package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for Alibaba HTTPDNS's resolver (HttpDnsService): host names are resolved through
 * the system resolver (InetAddress).
 */
public class HttpDnsService {

    private boolean expiredIpEnabled;
    private boolean preResolveAfterNetworkChanged;

    public void setExpiredIPEnabled(boolean enabled) {
        expiredIpEnabled = enabled;
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
        preResolveAfterNetworkChanged = enabled;
    }

    /** The first address of host, or null when it cannot be resolved. */
    public String getIpByHostAsync(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
