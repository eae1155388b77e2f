// Stand-in for Mojang's authlib (not available here): a player's account, known by its name.
package com.mojang.authlib;

public record GameProfile(String name) {
}
