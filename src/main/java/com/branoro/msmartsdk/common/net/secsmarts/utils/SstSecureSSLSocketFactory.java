/*
 * Hands the given KeyStore to the Apache SSLSocketFactory constructor, which uses it as the trust
 * store for server certificates.
 */
package com.branoro.msmartsdk.common.net.secsmarts.utils;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * 只信任给定KeyStore中证书的SSLSocketFactory
 */
public class SstSecureSSLSocketFactory extends SSLSocketFactory {

    public SstSecureSSLSocketFactory(KeyStore trustStore, String certificateAlias) throws GeneralSecurityException {
        super(trustStore);
    }
}
