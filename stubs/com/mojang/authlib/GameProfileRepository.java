// Stand-in for the sign-in library's profile repository: looks profiles up by name at the sign-in service.
package com.mojang.authlib;

public interface GameProfileRepository {
    void findProfilesByNames(String[] names, Agent agent, ProfileLookupCallback callback);
}
