// Stand-in for the effect SDK's audio engine interface (com.lemon.pi, not present here): the type
// EffectEngine.init takes; nothing calls a member of it.
package com.lemon.pi;

public interface IAudioEngine {
}
