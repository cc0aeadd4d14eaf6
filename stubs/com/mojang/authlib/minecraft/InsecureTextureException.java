// Stand-in for the sign-in library's error for a texture whose signature can't be trusted.
package com.mojang.authlib.minecraft;

public class InsecureTextureException extends RuntimeException {
    public InsecureTextureException(String message) {
        super(message);
    }
}
