package com.ixtavio.mobad.ad.common;

/**
 * An image material: where to fetch it and the md5 of its bytes.
 */
public interface IMaterial {
    String getUrl();

    String getMd5();
}
