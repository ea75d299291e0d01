package com.alnora.hbwds.total.network;

/**
 * Gets the result of a background download.
 */
public interface ServerConnectionReturn {
    void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
