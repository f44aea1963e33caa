package com.sollario.readersdk.components;

/**
 * Listener interfaces and their basic methods that can be set on this Reader SDK. These are overriden by
 * your application's implementation of the ReaderSDK
 */
@SuppressWarnings("UnusedDeclaration")
public class Listeners {
}
