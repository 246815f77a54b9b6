package com.taltator.norravia.core.plugins.third;

/**
 * Help of a third-party sign-in that a channel can be built with; the channels of this SDK sign in
 * as guests and need none.
 */
public class BaseThirdAuthHelp {
}
