// Stand-in for the sign-in library's profile texture (skin or cape): its address and the hash that names it.
package com.mojang.authlib.minecraft;

public class MinecraftProfileTexture {

    public enum Type {
        SKIN,
        CAPE;
    }

    private final String url;

    public MinecraftProfileTexture(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /** The last path segment of the address, without an extension. */
    public String getHash() {
        String file = this.url.substring(this.url.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }
}
