// Stand-in for the info-stream SDK's network failure.
package com.smart.system.infostream.common.network;

public class NetException extends Exception {

    public NetException(String message) {
        super(message);
    }
}
