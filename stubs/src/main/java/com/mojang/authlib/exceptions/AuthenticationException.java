// Stand-in for authlib's class: only what Syrifen+ calls.
package com.mojang.authlib.exceptions;

/** A refused or failed call to the session service. */
public class AuthenticationException extends Exception {
}
