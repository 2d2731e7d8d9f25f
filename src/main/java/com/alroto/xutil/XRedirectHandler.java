package com.alroto.xutil;

import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Redirect handler that XHttpClientThread gives each client: a redirect reply is followed to its
 * Location.
 */
public class XRedirectHandler extends DefaultRedirectHandler
{
}
