/*
 * Empty interface, accepted but not stored by VoicePlayer's two-argument constructor.
 */
package com.evvotix.yoyo.common.control.voice;

public interface VoiceCallback {
}
