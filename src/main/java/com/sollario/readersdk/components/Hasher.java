/*
 * Hashes a string by delegating to StaticUtils.makeMd5 through an instance method.
 */
package com.sollario.readersdk.components;

import com.sollario.readersdk.utils.StaticUtils;

public class Hasher {
    public String hash(String in) {
        return StaticUtils.makeMd5(in);
    }
}
