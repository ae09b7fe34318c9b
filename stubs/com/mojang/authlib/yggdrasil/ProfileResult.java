/*
 * Host stand-in for authlib's ProfileResult: the profile a session lookup found.
 */
package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfile;

public record ProfileResult(GameProfile profile) {
}
