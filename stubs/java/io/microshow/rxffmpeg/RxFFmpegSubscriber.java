// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which the Maven registry here does not serve.
// A plain abstract listener (the real one is also an RxJava subscriber, which the app does not use).
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber implements RxFFmpegInvoke.IFFmpegListener {
}
