// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which the Maven registry here does not serve.
// Builds an ffmpeg argument list; it starts with "ffmpeg" and "-y" (overwrite the output).
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String arg) {
        add(arg);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
